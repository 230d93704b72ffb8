/** Stand-in for the Plasmo Voice client API interface: the client members TelvaNor implements. */
package su.plo.voice.api.client;

import java.util.Optional;

import su.plo.voice.api.PlasmoVoice;
import su.plo.voice.api.client.audio.capture.AudioCapture;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.api.client.audio.device.DeviceFactoryManager;
import su.plo.voice.api.client.audio.device.DeviceManager;
import su.plo.voice.api.client.audio.line.ClientSourceLineManager;
import su.plo.voice.api.client.audio.source.ClientSourceManager;
import su.plo.voice.api.client.config.ClientConfig;
import su.plo.voice.api.client.config.addon.AddonConfig;
import su.plo.voice.api.client.config.hotkey.Hotkeys;
import su.plo.voice.api.client.connection.ServerConnection;
import su.plo.voice.api.client.connection.ServerInfo;
import su.plo.voice.api.client.connection.UdpClientManager;
import su.plo.voice.api.client.render.DistanceVisualizer;
import su.plo.voice.api.client.time.TimeSupplier;

public interface PlasmoVoiceClient extends PlasmoVoice {
    DeviceFactoryManager getDeviceFactoryManager();

    DeviceManager getDeviceManager();

    AudioCapture getAudioCapture();

    ClientActivationManager getActivationManager();

    ClientSourceLineManager getSourceLineManager();

    UdpClientManager getUdpClientManager();

    Optional<ServerInfo> getServerInfo();

    Optional<ServerConnection> getServerConnection();

    Hotkeys getHotkeys();

    DistanceVisualizer getDistanceVisualizer();

    ClientSourceManager getSourceManager();

    AddonConfig getAddonConfig(Object addon);

    ClientConfig getConfig();

    void setTimeSupplier(TimeSupplier timeSupplier);

    TimeSupplier getTimeSupplier();
}
