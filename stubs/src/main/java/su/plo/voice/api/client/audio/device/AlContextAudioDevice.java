/** Stand-in for the Plasmo Voice client's OpenAL-context device interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

import java.util.concurrent.CompletableFuture;

public interface AlContextAudioDevice extends AudioDevice {
    long getDevicePointer();

    long getContextPointer();

    CompletableFuture<Void> runInContextAsync(Runnable runnable);
}
