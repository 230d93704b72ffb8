package dev.telvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import dev.telvanor.host.GameServer;
import dev.telvanor.host.Launcher;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.minecraft.class_310;

/**
 * Boots the mod as the launcher does (one boot per test JVM) and drives it: ticks, xdotool on the
 * window, PCM files for the sound stand-in, Opus for peers.
 */
public final class TestHost {
    public static final int FRAME = 960;
    public static Path dir;
    public static Path speaker;
    public static class_310 client;
    public static GameServer server;

    private TestHost() {
    }

    /** A fresh game dir and speaker file; system properties set before this call are kept. */
    public static void boot() throws IOException {
        dir = Files.createTempDirectory("telvanor-test");
        speaker = dir.resolve("speaker.pcm");
        System.setProperty("telvanor.gameDir", dir.toString());
        System.setProperty("telvanor.speaker", speaker.toString());
        Launcher.Run run = Launcher.boot();
        client = run.client();
        server = run.server();
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            Launcher.tick();
            sleep(5);
        }
    }

    /** Ticks until the condition holds; fails after {@code ms}. */
    public static void until(String what, long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            tick(1);
        }
    }

    /** Runs xdotool on the focused game window, then ticks so GLFW sees the events. */
    public static void xdotool(String... args) {
        try {
            run("xdotool", "search", "--sync", "--name", "^TelvaNor$", "windowfocus", "--sync");
            String[] cmd = new String[args.length + 1];
            cmd[0] = "xdotool";
            System.arraycopy(args, 0, cmd, 1, args.length);
            run(cmd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tick(3);
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor(), String.join(" ", cmd));
    }

    public static short[] tone(double hz, int amplitude, int samples) {
        short[] out = new short[samples];
        for (int i = 0; i < samples; i++) {
            out[i] = (short) (amplitude * Math.sin(2 * Math.PI * hz * i / 48000.0));
        }
        return out;
    }

    public static short[] noise(int amplitude, int samples) {
        java.util.Random random = new java.util.Random(7);
        short[] out = new short[samples];
        for (int i = 0; i < samples; i++) {
            out[i] = (short) (random.nextGaussian() * amplitude);
        }
        return out;
    }

    /** Writes 16-bit little-endian PCM and returns the file. */
    public static Path pcmFile(String name, short[] pcm) throws IOException {
        Path file = Files.createTempDirectory("telvanor-mic").resolve(name);
        Files.write(file, toBytes(pcm));
        return file;
    }

    public static byte[] toBytes(short[] pcm) {
        byte[] out = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            out[i * 2] = (byte) pcm[i];
            out[i * 2 + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    public static double rms(short[] pcm) {
        double sum = 0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        return pcm.length == 0 ? 0 : Math.sqrt(sum / pcm.length);
    }

    /** Bytes the speaker stand-in has been given so far. */
    public static long speakerBytes() throws IOException {
        return Files.exists(speaker) ? Files.size(speaker) : 0;
    }

    /** The samples played since {@code fromByte}, skipping the first {@code skip} (codec start-up). */
    public static short[] speakerSince(long fromByte, int skip) throws IOException {
        byte[] all = Files.readAllBytes(speaker);
        int n = (int) (all.length - fromByte) / 2;
        short[] out = new short[Math.max(0, n - skip)];
        for (int i = 0; i < out.length; i++) {
            int at = (int) fromByte + (i + skip) * 2;
            out[i] = (short) ((all[at] & 0xFF) | (all[at + 1] << 8));
        }
        return out;
    }

    /** Opus frames of a 20 ms cut of the signal each, as a peer's microphone would send. */
    public static byte[][] opusFrames(short[] pcm) throws Exception {
        OpusEncoder enc = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        enc.setBitrate(24_000);
        byte[][] frames = new byte[pcm.length / FRAME][];
        byte[] buf = new byte[400];
        for (int f = 0; f < frames.length; f++) {
            int n = enc.encode(pcm, f * FRAME, FRAME, buf, 0, buf.length);
            frames[f] = Arrays.copyOf(buf, n);
        }
        return frames;
    }

    /** Decodes frames a peer received, in order. */
    public static short[] decode(java.util.List<byte[]> frames) throws Exception {
        OpusDecoder dec = new OpusDecoder(48000, 1);
        short[] out = new short[frames.size() * FRAME];
        int pos = 0;
        for (byte[] f : frames) {
            pos += dec.decode(f, 0, f.length, out, pos, FRAME, false);
        }
        return Arrays.copyOf(out, pos);
    }

    public static String config() throws IOException {
        return Files.readString(dir.resolve("config/telvanor.json"));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
