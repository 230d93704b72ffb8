/*
 * Wraps the JDK providers used for the handshake and voice packets. A side generates an X25519
 * pair, reads the peer's X.509 public key and derives the raw shared secret with ecdh. It
 * stretches that secret with hkdfSha256 into keys, and seals or opens data with AES-GCM under a
 * caller-supplied nonce and optional AAD. Provider failures surface as unchecked exceptions,
 * except in decryption, which reports failure as null.
 */
package dev.telvanor.mod.client.net;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * JDK-backed primitives for the handshake and voice packets: X25519 key agreement,
 * HKDF-SHA256 (RFC 5869) and AES-GCM with a 128-bit tag.
 */
@Environment(EnvType.CLIENT)
public final class Crypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {}

    /** A fresh X25519 key pair; the public key encodes as 44-byte X.509. */
    public static KeyPair x25519() {
        try {
            // A missing X25519 provider is reported unchecked, so callers need no checked
            // handling.
            return KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PublicKey x25519PublicFromX509(byte[] x509) {
        try {
            return KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(x509));
        } catch (GeneralSecurityException e) {
            // Malformed peer bytes are reported as an argument error rather than a state error.
            throw new IllegalArgumentException("Bad X25519 public key", e);
        }
    }

    /** The raw 32-byte shared secret. */
    public static byte[] ecdh(PrivateKey own, PublicKey peer) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(own);
            // X25519 needs only one phase, so it is also the last one.
            ka.doPhase(peer, true);
            return ka.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** HKDF extract and expand; a null salt is 32 zero bytes. */
    public static byte[] hkdfSha256(byte[] ikm, byte[] salt, byte[] info, int len) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt == null ? new byte[32] : salt, "HmacSHA256"));
            // Extract step: PRK = HMAC(salt, ikm).
            byte[] prk = mac.doFinal(ikm);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] out = new byte[len];
            byte[] block = new byte[0];
            // Expand step: each block is HMAC(PRK, previous block | info | counter), with the
            // counter starting at 1 and the first previous block empty. Each block is 32 bytes, so
            // len 42 takes two blocks and keeps 10 bytes of the second.
            for (int pos = 0, i = 1; pos < len; i++) {
                mac.update(block);
                mac.update(info == null ? new byte[0] : info);
                mac.update((byte) i);
                block = mac.doFinal();
                int n = Math.min(block.length, len - pos);
                System.arraycopy(block, 0, out, pos, n);
                pos += n;
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] aesGcmEncrypt(byte[] key, byte[] nonce, byte[] aad, byte[] data) {
        try {
            // The result is the ciphertext followed by the 16-byte tag.
            return gcm(Cipher.ENCRYPT_MODE, key, nonce, aad).doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the key, nonce or AAD do not authenticate the ciphertext. */
    public static byte[] aesGcmDecrypt(byte[] key, byte[] nonce, byte[] aad, byte[] data) {
        try {
            return gcm(Cipher.DECRYPT_MODE, key, nonce, aad).doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] randomBytes(int n) {
        byte[] out = new byte[n];
        RANDOM.nextBytes(out);
        return out;
    }

    private static Cipher gcm(int mode, byte[] key, byte[] nonce, byte[] aad) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // GCM needs a nonce that is never repeated with the same key.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        // AAD must be supplied before doFinal; null means none.
        if (aad != null) {
            cipher.updateAAD(aad);
        }
        return cipher;
    }
}
