/*
 * Models one OpenAL source as plain fields: a three-float position, a relative flag, a pitch and a
 * closed flag, with no native audio behind them. The generic int, float and float-array accessors
 * map a few parameter codes onto those fields and ignore every other code. Every PCM write,
 * whether shorts or little-endian bytes, ends in the owning device's onWrite. Closing is one-way:
 * markClosed sets the flag once and reports to the device, which drops the source from its map.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.audio.device.AlContextAudioDevice;
import su.plo.voice.api.client.audio.device.source.AlSource;

@Environment(EnvType.CLIENT)
public final class RoseAlSourceStub implements AlSource {

    /** OpenAL constants */
    private static final int AL_SOURCE_RELATIVE = 0x0202;
    private static final int AL_POSITION = 0x1004;

    private final RoseAlOutputDeviceStub device;
    /**
     * Key in the device's source map; equals and hashCode depend only on this value.
     */
    private final long pointer;
    private final float[] position = new float[3];
    /**
     * False means absolute world coordinates; setWorldPosition resets it to false.
     */
    private boolean relative;
    private float pitch = 1f;
    private boolean closed;

    RoseAlSourceStub(RoseAlOutputDeviceStub device, long pointer) {
        this.device = device;
        this.pointer = pointer;
    }

    /**
     * Coordinates are narrowed from double to float, so large world values lose precision; the
     * call also marks the source absolute.
     */
    public void setWorldPosition(double x, double y, double z) {
        this.position[0] = (float) x;
        this.position[1] = (float) y;
        this.position[2] = (float) z;
        this.relative = false;
    }

    @Override
    public long getPointer() {
        return pointer;
    }

    @Override
    public AlContextAudioDevice getDevice() {
        return device;
    }

    @Override
    public int getInt(int param) {
        // Reports 1 or 0 for the relative flag and 0 for any other parameter.
        if (param == AL_SOURCE_RELATIVE) return relative ? 1 : 0;
        return 0;
    }

    @Override
    public void setInt(int param, int value) {
        if (param == AL_SOURCE_RELATIVE) relative = value != 0;
    }

    @Override
    public float getFloat(int param) {
        // Parameter 0x1003 reads the pitch field; every other code reads 0.
        if (param == 0x1003) return pitch;
        return 0f;
    }

    @Override
    public void setFloat(int param, float value) {
        if (param == 0x1003) pitch = value;
    }

    @Override
    public void getFloatArray(int param, float[] array) {
        // Arrays shorter than three elements are left untouched rather than partly filled.
        if (param == AL_POSITION && array.length >= 3) {
            array[0] = position[0];
            array[1] = position[1];
            array[2] = position[2];
        }
    }

    @Override
    public void setFloatArray(int param, float[] array) {
        if (param == AL_POSITION && array.length >= 3) {
            position[0] = array[0];
            position[1] = array[1];
            position[2] = array[2];
        }
    }

    @Override
    public void write(short[] pcm, boolean headphone) {
        // The headphone flag is not read; the samples go straight to the device.
        device.onWrite(this, pcm);
    }

    @Override
    public CompletableFuture<Void> closeAsync() {
        // Completes at once, because markClosed does all of its work synchronously.
        markClosed();
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public AlSource.State getState() {
        // A source reports PLAYING from creation until it is closed, whatever play, pause or stop
        // are called.
        return closed
                ? AlSource.State.STOPPED
                : AlSource.State.PLAYING;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    @Override
    public float getVolume() {
        return 1f;
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    @Override
    public void getIntArray(int param, int[] array) {
    }

    @Override
    public void setIntArray(int param, int[] array) {
    }

    @Override
    public void setCloseTimeoutMs(long millis) {
    }

    @Override
    public int getFormat() {
        return 0x10;
    }

    @Override
    public int getChannels() {
        return 1;
    }

    @Override
    public void write(byte[] pcm) {
        // little-endian 16-bit PCM to shorts
        short[] shorts = new short[pcm.length / 2];
        // Example: the bytes 0x34, 0x12 give lo 0x34 and hi 0x1200, so the sample is 0x1234; the
        // shift keeps the high byte's sign, so negative samples stay negative after the short
        // cast, and an odd trailing byte is dropped by the halved length.
        for (int i = 0; i < shorts.length; i++) {
            int lo = pcm[i * 2] & 0xff;
            int hi = pcm[i * 2 + 1] << 8;
            shorts[i] = (short) (hi | lo);
        }
        write(shorts, false);
    }

    @Override
    public void clearBuffer() {
    }

    private void markClosed() {
        // The guard makes closing idempotent, so the device is notified at most once even when
        // both close and closeSourcesAsync reach this source.
        if (closed) return;
        closed = true;
        device.onSourceClosed(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoseAlSourceStub other && other.pointer == pointer;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(pointer);
    }

    static long pointerFor(UUID sourceId) {
        // XOR of the UUID's two 64-bit halves; for 00000000-0000-0000-0000-000000000001 the high
        // half is 0 and the low half is 1, giving 1.
        return sourceId.getMostSignificantBits() ^ sourceId.getLeastSignificantBits();
    }
}
