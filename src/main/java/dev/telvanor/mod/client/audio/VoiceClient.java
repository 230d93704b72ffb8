/*
 * Runs client voice chat over UDP. start opens a datagram socket and launches a send thread and a
 * receive thread that share the socket, server address, session id, own UUID and room key held in
 * static fields. The send thread takes 20 ms frames from the selected microphone or an external
 * source, decides by push-to-talk or voice activity whether to transmit, Opus-encodes and
 * AES-GCM-encrypts them, and sends register and voice packets. The receive thread decrypts
 * forwarded packets, decodes them, scales them by distance and per-player gain, and plays them.
 * stop clears the running flag and closes the socket, which ends both loops.
 */
package dev.telvanor.mod.client.audio;

import dev.telvanor.api.ExternalVoiceSource;
import dev.telvanor.compat.plasmo.client.PlasmoCompatBridge;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.input.PttState;
import dev.telvanor.mod.client.net.Crypto;
import dev.telvanor.mod.client.net.Proto;
import dev.telvanor.mod.client.net.RoseNet;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class VoiceClient {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNELS = 1;
    private static final int FRAME_MS = 20;
    /**
     * 48000 * 20 / 1000 = 960 samples per frame, which is 1920 bytes of 16-bit mono.
     */
    private static final int FRAME_SAMPLES = SAMPLE_RATE * FRAME_MS / 1000;

    /**
     * Both loops recheck this flag on every pass, and stop clears it, so it is what ends them
     * between packets.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static DatagramSocket socket;
    private static Thread txThread;
    private static Thread rxThread;
    /**
     * Volatile because sendUdp on the send thread reads it while setVoiceHostOverride may replace
     * it from another thread.
     */
    private static volatile InetSocketAddress serverAddr;
    private static volatile String voiceHostOverride;

    private static volatile long sessionId;
    private static volatile UUID self;
    /**
     * Stored as passed, not copied, and used for every outgoing register and voice packet and
     * every received one.
     */
    private static volatile byte[] roomKey32;

    private VoiceClient() {}

    /**
     * A null or blank host clears the override. While running, the address is resolved again on
     * the calling thread with the old port kept, so the next send goes to the new host.
     */
    public static void setVoiceHostOverride(String host) {
        voiceHostOverride = (host == null || host.isBlank()) ? null : host.trim();
        InetSocketAddress addr = serverAddr;
        if (addr != null && running.get()) {
            serverAddr = new InetSocketAddress(resolveServerIp(), addr.getPort());
        }
    }

    /**
     * Sends a register at once when running, instead of waiting up to 2000 ms for the send loop's
     * periodic one.
     */
    public static void ensureVoiceReady() {
        RoseNet.restartVoiceIfNeeded();
        if (running.get()) {
            sendRegister();
        }
    }

    public static boolean isRunning() {
        return running.get();
    }

    public static void start(int udpPort, long sid, UUID selfUuid, byte[] roomKey32In) {
        // stop() clears the host override, so the one set for this start is kept across it.
        String host = voiceHostOverride;
        stop();
        voiceHostOverride = host;
        try {
            socket = new DatagramSocket();
            // The 250 ms timeout lets the receive loop wake up and recheck running and its thread
            // identity even when no packets arrive.
            socket.setSoTimeout(250);
        } catch (SocketException e) {
            // The client stays stopped here, because stop has already cleared running.
            return;
        }
        serverAddr = new InetSocketAddress(resolveServerIp(), udpPort);
        sessionId = sid;
        self = selfUuid;
        roomKey32 = roomKey32In;

        TalkingState.setSelfUuid(selfUuid);
        TalkingState.setLocalTalking(false);

        // running is set and both thread fields are assigned before either thread starts, so each
        // loop's identity check passes on its first pass.
        running.set(true);
        txThread = new Thread(VoiceClient::txLoop, "TelvaNor-TX");
        rxThread = new Thread(VoiceClient::rxLoop, "TelvaNor-RX");
        txThread.setDaemon(true);
        rxThread.setDaemon(true);
        txThread.start();
        rxThread.start();
    }

    /**
     * Does not wait for the threads. Closing the socket makes a pending receive throw and end the
     * receive loop, and the send loop exits at its next check of running.
     */
    public static void stop() {
        running.set(false);
        TalkingState.setLocalTalking(false);
        voiceHostOverride = null;
        if (socket != null) {
            socket.close();
        }
        socket = null;
    }

    /**
     * Tries, in order: the override host, the host from the current method_1558() entry with any
     * port stripped, and finally 127.0.0.1.
     */
    private static InetAddress resolveServerIp() {
        try {
            String override = voiceHostOverride;
            if (override != null && !override.isBlank()) {
                return InetAddress.getByName(override);
            }
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1558() != null) {
                String address = mc.method_1558().field_3761;
                String host = address;
                // Strip a trailing ":port", but no colon inside a bracketed IPv6 literal
                int colon = address.lastIndexOf(':');
                // Example: "host:25565" becomes "host", "[::1]:25565" becomes "[::1]".
                if (colon > 0 && colon > address.indexOf(']')) {
                    host = address.substring(0, colon);
                }
                return InetAddress.getByName(host);
            }
            return InetAddress.getByName("127.0.0.1");
        } catch (Exception e) {
            // Any failure, such as an unknown host, falls back to the loopback address.
            return InetAddress.getLoopbackAddress();
        }
    }

    private static void txLoop() {
        AudioFormat fmt = new AudioFormat(SAMPLE_RATE, 16, CHANNELS, true, false);
        TargetDataLine mic = null;
        try {
            // The line buffer holds 960 * 2 * 4 = 7680 bytes, four frames. If opening fails, mic
            // stays null and the loop only idles unless an external source is active.
            mic = MicDevices.openSelectedMic(fmt, FRAME_SAMPLES * 2 * 4);
            mic.start();
        } catch (Exception ignored) {
        }

        OpusEncoder enc;
        try {
            // If the encoder cannot be built, the microphone is released and the send thread ends.
            enc = new OpusEncoder(SAMPLE_RATE, CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            enc.setBitrate(24_000);
        } catch (OpusException e) {
            if (mic != null) {
                mic.stop();
                mic.close();
            }
            return;
        }

        byte[] raw = new byte[FRAME_SAMPLES * 2];
        short[] pcm = new short[FRAME_SAMPLES];
        // 400 bytes is the output limit passed to encode for each frame.
        byte[] opus = new byte[400];
        Vad vad = new Vad();
        MicDenoise denoise = new MicDenoise();

        int seq = 0;
        boolean wasTalking = false;
        // Starting at 0 makes the first loop pass register again at once, then every 2000 ms after
        // that.
        long lastRegisterMs = 0;
        sendRegister();

        // A restart replaces txThread, so a loop from an earlier start ends instead of sending twice.
        while (running.get() && txThread == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            if (now - lastRegisterMs >= 2000) {
                sendRegister();
                lastRegisterMs = now;
            }

            // The mode is read on every frame, so a config change takes effect on the next frame.
            boolean ptt = TelvaNorConfig.INSTANCE.activationMode == TelvaNorConfig.ActivationMode.PTT;
            boolean external = VoiceTransmit.hasExternalAudio();
            boolean speech = false;
            boolean txActive;
            boolean externalFinished = false;

            if (external) {
                ExternalVoiceSource extSrc = VoiceTransmit.getExternalSource();
                if (extSrc == null) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                }

                // A short read is zero-filled so the encoder always gets all 960 samples. For
                // example, a read of 600 zeroes samples 600 to 959.
                int read = extSrc.readFrame(pcm, FRAME_SAMPLES, CHANNELS);
                if (read < FRAME_SAMPLES) {
                    for (int i = read; i < FRAME_SAMPLES; i++) {
                        pcm[i] = 0;
                    }
                }
                // Transmission continues while the source is active even when it returned no
                // samples. A source that has just gone inactive still sends this frame if it
                // returned samples.
                txActive = read > 0 || extSrc.isActive();
                speech = txActive;
                externalFinished = !extSrc.isActive();
                if (externalFinished) {
                    // Clearing the source sends the next frame back to the microphone path.
                    VoiceTransmit.setExternalSource(null);
                }
            } else {
                if (mic == null) {
                    try {
                        Thread.sleep(FRAME_MS);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                }

                int read = mic.read(raw, 0, raw.length);
                // A partial read drops the frame without advancing seq.
                if (read != raw.length) {
                    continue;
                }

                // 16-bit little-endian PCM to samples
                for (int i = 0; i < FRAME_SAMPLES; i++) {
                    // The low byte is masked to unsigned, and the high byte keeps its sign, so
                    // 0x00, 0x80 gives -32768.
                    int lo = raw[i * 2] & 0xFF;
                    int hi = raw[i * 2 + 1] << 8;
                    pcm[i] = (short) (hi | lo);
                }
                speech = vad.isSpeech(pcm, 0, FRAME_SAMPLES);
                // Mute overrides both modes. In push-to-talk, the activity result is still
                // computed and passed to denoise.
                txActive = !MicMuteState.isMuted() && (ptt ? PttState.isDown() : speech);
                // Denoising runs before the copy to the bridge and before encoding, so both see
                // the processed samples.
                denoise.process(pcm, 0, FRAME_SAMPLES, !txActive && !speech, speech, txActive);
            }

            // pcm is reused on the next frame, so the bridge gets its own copy.
            PlasmoCompatBridge.onMicProcessed(Arrays.copyOf(pcm, FRAME_SAMPLES), txActive);

            // Each change of talking state sends an empty packet carrying the new flag, with its
            // own sequence number.
            if (txActive != wasTalking) {
                wasTalking = txActive;
                TalkingState.setLocalTalking(txActive);
                sendVoicePacket(seq++, txActive ? Proto.FLAG_TALKING : 0, new byte[0]);
            }

            if (!txActive) {
                // Periodic empty keepalive while silent
                if (seq % 25 == 0) {
                    sendVoicePacket(seq, (byte) 0, new byte[0]);
                }
                seq++;
                continue;
            }

            int n;
            try {
                // encode returns the encoded length n, and only those n bytes are sent.
                n = enc.encode(pcm, 0, FRAME_SAMPLES, opus, 0, opus.length);
            } catch (OpusException e) {
                // A failed encode drops the frame without advancing seq.
                continue;
            }
            byte[] frame = new byte[n];
            System.arraycopy(opus, 0, frame, 0, n);
            sendVoicePacket(seq, Proto.FLAG_TALKING, frame);
            PlasmoCompatBridge.onVoicePacketSent(frame, true);
            seq++;

            // External sources are not paced by a capture line, so pace them to real time
            if (external) {
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // The microphone is released whichever way the loop ends.
        if (mic != null) {
            mic.stop();
            mic.close();
        }
    }

    private static void rxLoop() {
        // Read once: stop() nulls the field, and closing this socket is what ends the loop.
        DatagramSocket sock = socket;
        AudioFormat fmt = new AudioFormat(SAMPLE_RATE, 16, CHANNELS, true, false);
        SourceDataLine spk;
        try {
            spk = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, fmt));
            // The speaker buffer holds eight frames, 960 * 2 * 8 = 15360 bytes. If no line can be
            // opened, the receive thread ends and nothing reads the socket.
            spk.open(fmt, FRAME_SAMPLES * 2 * 8);
            spk.start();
        } catch (Exception e) {
            return;
        }

        OpusDecoder dec;
        try {
            dec = new OpusDecoder(SAMPLE_RATE, CHANNELS);
        } catch (OpusException e) {
            spk.close();
            return;
        }

        byte[] buf = new byte[2048];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        // Room for 5760 samples, six frames or 120 ms, which is the decode limit passed to decode.
        short[] pcm = new short[FRAME_SAMPLES * 6];
        byte[] outPcm = new byte[pcm.length * 2];

        while (running.get() && rxThread == Thread.currentThread()) {
            try {
                sock.receive(p);
            } catch (SocketTimeoutException te) {
                continue;
            } catch (IOException e) {
                // Any other I/O error, including the one from the socket closed by stop, ends the
                // loop.
                break;
            }

            int len = p.getLength();
            if (len < 1) {
                continue;
            }

            int off = p.getOffset();
            byte type = buf[off];
            if (type != Proto.UDP_VOICE_FWD) {
                continue;
            }
            // type + sender UUID + seq + flags + nonce + GCM tag
            if (len < 1 + 16 + 4 + 1 + 12 + 16) {
                continue;
            }

            int idx = off + 1;
            // The sender UUID is two big-endian longs: most significant bits first.
            UUID from = new UUID(readLong(buf, idx), readLong(buf, idx + 8));
            idx += 16;
            // The sequence number and flags are skipped, so frames play in arrival order.
            idx += 4;
            idx += 1;

            byte[] nonce = new byte[12];
            System.arraycopy(buf, idx, nonce, 0, 12);
            idx += 12;
            // The rest of the datagram is the ciphertext including its tag. At the 50-byte
            // minimum, ctLen is 16 and only the tag remains.
            int ctLen = len - (idx - off);
            byte[] ct = new byte[ctLen];
            System.arraycopy(buf, idx, ct, 0, ctLen);

            // Decrypted without associated data. A null result is dropped like an empty one.
            byte[] opus = Crypto.aesGcmDecrypt(roomKey32, nonce, null, ct);
            // An empty packet only carries the talking state or keeps the session alive: no audio.
            if (opus == null || opus.length == 0) {
                continue;
            }

            int samples;
            try {
                samples = dec.decode(opus, 0, opus.length, pcm, 0, pcm.length, false);
            } catch (OpusException e) {
                continue;
            }
            // A product at or below 0.001 skips playback entirely, for example a speaker at or
            // beyond the voice radius whose distance gain is 0.
            float gain = VoiceSpatialAudio.getDistanceGain(from) * PlayerVolumeManager.getGain(from);
            if (gain <= 0.001f) {
                continue;
            }

            short[] audible = pcm;
            // A gain within 0.001 of 1 plays the decoded buffer as is. Otherwise a copy is scaled
            // and clamped, so 30000 at gain 1.5 gives 45000, clamped to 32767.
            if (gain < 0.999f || gain > 1.001f) {
                audible = Arrays.copyOf(pcm, samples);
                for (int i = 0; i < samples; i++) {
                    int v = (int) (audible[i] * gain);
                    audible[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                }
            }

            class_310 mc = class_310.method_1551();
            String name = from.toString();
            // The name stays the UUID string when field_1687 is null or holds no matching player.
            if (mc.field_1687 != null) {
                class_1657 player = mc.field_1687.method_18470(from);
                if (player != null) {
                    name = player.method_5477().getString();
                }
            }
            PlasmoCompatBridge.onPlayerAudio(from, name, Arrays.copyOf(audible, samples), gain);

            int bytes = samples * 2;
            // Converts back to 16-bit little-endian bytes to match the line format.
            for (int i = 0; i < samples; i++) {
                short s = audible[i];
                outPcm[i * 2] = (byte) (s & 0xFF);
                outPcm[i * 2 + 1] = (byte) ((s >> 8) & 0xFF);
            }
            // The write blocks until the line accepts the bytes, so playback speed also paces
            // receiving.
            spk.write(outPcm, 0, bytes);
        }

        spk.stop();
        spk.close();
    }

    /**
     * Can only be called after start has set self and roomKey32, since both are dereferenced. The
     * session id and UUID go in the clear header and, as 24 bytes of associated data, are bound to
     * the fixed 4-byte plaintext.
     */
    private static void sendRegister() {
        byte[] nonce = Crypto.randomBytes(12);
        byte[] aad = new byte[24];
        writeLong(aad, 0, sessionId);
        writeLong(aad, 8, self.getMostSignificantBits());
        writeLong(aad, 16, self.getLeastSignificantBits());
        byte[] pt = new byte[] { 1, 2, 3, 4 };
        byte[] ct = Crypto.aesGcmEncrypt(roomKey32, nonce, aad, pt);

        // 1 type byte, 8 for the session, 16 for the UUID and 12 for the nonce, followed by the
        // ciphertext.
        byte[] out = new byte[1 + 8 + 16 + 12 + ct.length];
        int i = 0;
        out[i++] = Proto.UDP_REGISTER;
        writeLong(out, i, sessionId);
        i += 8;
        writeLong(out, i, self.getMostSignificantBits());
        i += 8;
        writeLong(out, i, self.getLeastSignificantBits());
        i += 8;
        System.arraycopy(nonce, 0, out, i, 12);
        i += 12;
        System.arraycopy(ct, 0, out, i, ct.length);
        sendUdp(out);
    }

    /**
     * The layout is type, session, big-endian seq, flags, nonce and ciphertext, encrypted without
     * associated data. An empty frame still yields its tag, and this is what the state-change and
     * keepalive packets send.
     */
    private static void sendVoicePacket(int seq, byte flags, byte[] opusFrame) {
        byte[] nonce = Crypto.randomBytes(12);
        byte[] ct = Crypto.aesGcmEncrypt(roomKey32, nonce, null, opusFrame);

        byte[] out = new byte[1 + 8 + 4 + 1 + 12 + ct.length];
        int i = 0;
        out[i++] = Proto.UDP_VOICE;
        writeLong(out, i, sessionId);
        i += 8;
        writeInt(out, i, seq);
        i += 4;
        out[i++] = flags;
        System.arraycopy(nonce, 0, out, i, 12);
        i += 12;
        System.arraycopy(ct, 0, out, i, ct.length);
        sendUdp(out);
    }

    /**
     * Reads both fields once, so a concurrent stop cannot null them between the check and the
     * send. Packets sent before start or after stop are dropped, and send errors are ignored.
     */
    private static void sendUdp(byte[] data) {
        DatagramSocket sock = socket;
        InetSocketAddress addr = serverAddr;
        if (sock == null || addr == null) {
            return;
        }
        try {
            sock.send(new DatagramPacket(data, data.length, addr));
        } catch (IOException ignored) {
        }
    }

    /**
     * Big-endian. Each byte is masked so its sign does not spread into the higher bits.
     */
    private static long readLong(byte[] a, int off) {
        return ((long) (a[off] & 0xFF) << 56)
            | ((long) (a[off + 1] & 0xFF) << 48)
            | ((long) (a[off + 2] & 0xFF) << 40)
            | ((long) (a[off + 3] & 0xFF) << 32)
            | ((long) (a[off + 4] & 0xFF) << 24)
            | ((long) (a[off + 5] & 0xFF) << 16)
            | ((long) (a[off + 6] & 0xFF) << 8)
            | ((long) (a[off + 7] & 0xFF));
    }

    /**
     * Big-endian, the inverse of readLong.
     */
    private static void writeLong(byte[] a, int off, long v) {
        a[off] = (byte) (v >>> 56);
        a[off + 1] = (byte) (v >>> 48);
        a[off + 2] = (byte) (v >>> 40);
        a[off + 3] = (byte) (v >>> 32);
        a[off + 4] = (byte) (v >>> 24);
        a[off + 5] = (byte) (v >>> 16);
        a[off + 6] = (byte) (v >>> 8);
        a[off + 7] = (byte) (v);
    }

    /**
     * Big-endian, four bytes.
     */
    private static void writeInt(byte[] a, int off, int v) {
        a[off] = (byte) (v >>> 24);
        a[off + 1] = (byte) (v >>> 16);
        a[off + 2] = (byte) (v >>> 8);
        a[off + 3] = (byte) (v);
    }
}
