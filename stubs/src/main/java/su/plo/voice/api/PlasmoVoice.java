/** Stand-in for the Plasmo Voice API's root interface: the general members TelvaNor implements. */
package su.plo.voice.api;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import su.plo.voice.api.addon.AddonManager;
import su.plo.voice.api.audio.codec.CodecManager;
import su.plo.voice.api.encryption.EncryptionManager;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.logging.DebugLogger;

public interface PlasmoVoice {
    DebugLogger getDebugLogger();

    ScheduledExecutorService getBackgroundExecutor();

    AddonManager getAddonManager();

    EventBus getEventBus();

    EncryptionManager getEncryptionManager();

    CodecManager getCodecManager();

    String getVersion();

    File getConfigFolder();
}
