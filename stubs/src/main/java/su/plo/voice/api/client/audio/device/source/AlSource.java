/** Stand-in for the Plasmo Voice client's OpenAL source interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device.source;

import java.util.concurrent.CompletableFuture;

import su.plo.voice.api.client.audio.device.AlContextAudioDevice;

public interface AlSource {
    long getPointer();

    AlContextAudioDevice getDevice();

    int getInt(int param);

    void setInt(int param, int value);

    float getFloat(int param);

    void setFloat(int param, float value);

    void getFloatArray(int param, float[] array);

    void setFloatArray(int param, float[] array);

    void getIntArray(int param, int[] array);

    void setIntArray(int param, int[] array);

    void write(short[] samples, boolean headphone);

    void write(byte[] samples);

    CompletableFuture<Void> closeAsync();

    boolean isClosed();

    void play();

    void pause();

    void stop();

    State getState();

    float getPitch();

    void setPitch(float pitch);

    float getVolume();

    void setVolume(float volume);

    boolean isRelative();

    void setRelative(boolean relative);

    void setCloseTimeoutMs(long millis);

    int getFormat();

    int getChannels();

    void clearBuffer();

    /** Playback state of a source. */
    enum State {
        INITIAL,
        PLAYING,
        PAUSED,
        STOPPED
    }
}
