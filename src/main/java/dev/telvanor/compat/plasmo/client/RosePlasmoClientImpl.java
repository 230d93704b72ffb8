/*
 * Implements the voice client API as a lazily created singleton. It wires one shared output device
 * stub into a source manager and a device manager, and holds an event bus, addon manager, config,
 * activation manager and UDP client manager. Construction registers the addon manager with the
 * global addon loader, marks a library dependency as present and fires a device-open event, so
 * get() returns null until init() has run once. Encryption, codecs, device factories, capture,
 * source lines, hotkeys and the distance visualizer throw UnsupportedOperationException, and
 * server info and connection are always empty.
 */
package dev.telvanor.compat.plasmo.client;

import dev.telvanor.compat.plasmo.RoseAddonManager;
import dev.telvanor.compat.plasmo.RoseEventBusImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import su.plo.slib.api.logging.McLogger;
import su.plo.voice.api.addon.AddonManager;
import su.plo.voice.api.addon.ClientAddonsLoader;
import su.plo.voice.api.audio.codec.CodecManager;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.AudioCapture;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.capture.ClientActivationManager;
import su.plo.voice.api.client.audio.device.AlContextOutputDevice;
import su.plo.voice.api.client.audio.device.DeviceException;
import su.plo.voice.api.client.audio.device.DeviceFactoryManager;
import su.plo.voice.api.client.audio.device.DeviceManager;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.audio.line.ClientSourceLineManager;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.api.client.audio.source.ClientSelfSourceInfo;
import su.plo.voice.api.client.audio.source.ClientSourceManager;
import su.plo.voice.api.client.audio.source.LoopbackSource;
import su.plo.voice.api.client.config.ClientConfig;
import su.plo.voice.api.client.config.addon.AddonConfig;
import su.plo.voice.api.client.config.hotkey.Hotkeys;
import su.plo.voice.api.client.connection.ServerConnection;
import su.plo.voice.api.client.connection.ServerInfo;
import su.plo.voice.api.client.connection.UdpClientManager;
import su.plo.voice.api.client.event.audio.device.DeviceOpenEvent;
import su.plo.voice.api.client.event.socket.UdpClientClosedEvent;
import su.plo.voice.api.client.render.DistanceVisualizer;
import su.plo.voice.api.client.socket.UdpClient;
import su.plo.voice.api.client.time.SystemTimeSupplier;
import su.plo.voice.api.client.time.TimeSupplier;
import su.plo.voice.api.encryption.EncryptionManager;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.logging.DebugLogger;
import su.plo.voice.proto.data.audio.capture.Activation;
import su.plo.voice.proto.data.audio.source.EntitySourceInfo;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;
import su.plo.voice.proto.data.audio.source.SelfSourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.data.audio.source.StaticSourceInfo;

@Environment(EnvType.CLIENT)
public final class RosePlasmoClientImpl implements PlasmoVoiceClient {
    /**
     * Set by the first init() call and never cleared afterwards.
     */
    private static RosePlasmoClientImpl instance;

    private final RoseEventBusImpl eventBus = new RoseEventBusImpl();
    private final RoseAddonManager addonManager;
    /**
     * One device shared by the source manager, the device manager and the device-open event, so
     * every source stub comes from the same device.
     */
    private final RoseAlOutputDeviceStub outputDevice = new RoseAlOutputDeviceStub();
    private final RoseClientSourceManagerImpl sourceManager = new RoseClientSourceManagerImpl(outputDevice);
    private final RoseDeviceManagerImpl deviceManager = new RoseDeviceManagerImpl(outputDevice);
    private final RoseClientConfigImpl config = new RoseClientConfigImpl();
    private final RoseActivationManagerImpl activationManager = new RoseActivationManagerImpl();
    private final RoseUdpClientManagerImpl udpClientManager = new RoseUdpClientManagerImpl();
    /**
     * Single daemon thread: background tasks run one at a time in submission order and do not keep
     * the JVM alive at shutdown.
     */
    private final ScheduledExecutorService backgroundExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TelvaNor-PlasmoCompat");
        t.setDaemon(true);
        return t;
    });
    /**
     * Every level method of this logger discards its message, and the wrapping debug logger is
     * switched off as well, so debug output goes nowhere.
     */
    private final DebugLogger debugLogger = new DebugLogger(new McLogger() {
        @Override public String getName() { return "TelvaNor"; }
        @Override public void trace(String message, Object... args) {}
        @Override public void debug(String message, Object... args) {}
        @Override public void info(String message, Object... args) {}
        @Override public void warn(String message, Object... args) {}
        @Override public void error(String message, Object... args) {}
    }).enabled(false);
    /**
     * Defaults to the system clock until setTimeSupplier replaces it.
     */
    private TimeSupplier timeSupplier = new SystemTimeSupplier();

    private RosePlasmoClientImpl() {
        // The addon manager receives this client and the shared event bus, so addons see the same
        // bus that getEventBus returns.
        this.addonManager = new RoseAddonManager(this, eventBus);
        ClientAddonsLoader.INSTANCE.setAddonManager(addonManager);
        // Treat the lavaplayer library addon as already present.
        addonManager.registerDependencyStub("pv-addon-lavaplayer-lib");
        // Fired once, during construction, after the addon manager is registered with the loader;
        // nothing here fires it again.
        eventBus.fire(new DeviceOpenEvent(outputDevice));
    }

    /**
     * The first call runs the constructor with its registrations and event; every later call
     * returns that same object without repeating them.
     */
    public static RosePlasmoClientImpl init() {
        if (instance == null) {
            instance = new RosePlasmoClientImpl();
        }
        return instance;
    }

    /**
     * Returns null if init() has not been called yet.
     */
    public static RosePlasmoClientImpl get() {
        return instance;
    }

    public RoseClientSourceManagerImpl sources() {
        return sourceManager;
    }

    public RoseAlOutputDeviceStub outputDevice() {
        return outputDevice;
    }

    /**
     * Forwards to the single proximity activation held by the activation manager.
     */
    public void setProximityActive(boolean active) {
        activationManager.setProximityActive(active);
    }

    @Override
    public DebugLogger getDebugLogger() {
        return debugLogger;
    }

    @Override
    public ScheduledExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    @Override
    public AddonManager getAddonManager() {
        return addonManager;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public EncryptionManager getEncryptionManager() {
        throw new UnsupportedOperationException("TelvaNor encryption bridge");
    }

    @Override
    public CodecManager getCodecManager() {
        throw new UnsupportedOperationException("TelvaNor codec bridge");
    }

    @Override
    public String getVersion() {
        return "2.1.0-telvanor";
    }

    /**
     * Resolves a "config" subdirectory under the directory held in field_1697 of the object
     * returned by class_310.method_1551(), so that object must already exist when this is called.
     */
    @Override
    public File getConfigFolder() {
        return class_310.method_1551().field_1697.toPath().resolve("config").toFile();
    }

    @Override
    public DeviceFactoryManager getDeviceFactoryManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    @Override
    public AudioCapture getAudioCapture() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClientActivationManager getActivationManager() {
        return activationManager;
    }

    @Override
    public ClientSourceLineManager getSourceLineManager() {
        throw new UnsupportedOperationException();
    }

    @Override
    public UdpClientManager getUdpClientManager() {
        return udpClientManager;
    }

    @Override
    public Optional<ServerInfo> getServerInfo() {
        return Optional.empty();
    }

    @Override
    public Optional<ServerConnection> getServerConnection() {
        return Optional.empty();
    }

    @Override
    public Hotkeys getHotkeys() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DistanceVisualizer getDistanceVisualizer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ClientSourceManager getSourceManager() {
        return sourceManager;
    }

    /**
     * Ignores the addon argument and returns a new config object on every call, so nothing set on
     * one result shows up on the next.
     */
    @Override
    public AddonConfig getAddonConfig(Object addon) {
        return new RoseAddonConfigImpl();
    }

    @Override
    public ClientConfig getConfig() {
        return config;
    }

    @Override
    public void setTimeSupplier(TimeSupplier timeSupplier) {
        this.timeSupplier = timeSupplier;
    }

    @Override
    public TimeSupplier getTimeSupplier() {
        return timeSupplier;
    }

    /**
     * Keeps player sources keyed by player id and generic sources keyed by source id in two
     * concurrent maps; lookups by id check the player map first.
     */
    @Environment(EnvType.CLIENT)
    public static final class RoseClientSourceManagerImpl implements ClientSourceManager {
        private final Map<UUID, RosePlayerClientAudioSource> playerSources = new ConcurrentHashMap<>();
        private final Map<UUID, RoseGenericClientAudioSource> genericSources = new ConcurrentHashMap<>();
        private final RoseAlOutputDeviceStub outputDevice;

        RoseClientSourceManagerImpl(RoseAlOutputDeviceStub outputDevice) {
            this.outputDevice = outputDevice;
        }

        /**
         * computeIfAbsent keeps the first name: a later call for the same player with a different
         * name returns the existing source unchanged.
         */
        RosePlayerClientAudioSource sourceFor(UUID playerId, String name) {
            return playerSources.computeIfAbsent(playerId, id -> new RosePlayerClientAudioSource(id, name, outputDevice));
        }

        /**
         * Creates or reuses the source for the info's id, then applies the info on every call, so
         * repeated updates refresh an existing source.
         */
        RoseGenericClientAudioSource genericSourceFor(SourceInfo info) {
            UUID id = info.getId();
            RoseGenericClientAudioSource source = genericSources.computeIfAbsent(id, key -> new RoseGenericClientAudioSource(key, outputDevice));
            source.apply(info);
            return source;
        }

        /**
         * Creates a generic source without applying any source info.
         */
        RoseGenericClientAudioSource genericSourceFor(UUID sourceId) {
            return genericSources.computeIfAbsent(sourceId, id -> new RoseGenericClientAudioSource(id, outputDevice));
        }

        @Override
        public LoopbackSource createLoopbackSource(boolean stereo) {
            return new RoseLoopbackSource(outputDevice, stereo);
        }

        /**
         * An id present in both maps resolves to the player source; with create true, an unknown
         * id becomes a new generic source that has no info applied.
         */
        @Override
        public Optional<ClientAudioSource<?>> getSourceById(UUID sourceId, boolean create) {
            RosePlayerClientAudioSource player = playerSources.get(sourceId);
            if (player != null) {
                return Optional.of(player);
            }
            RoseGenericClientAudioSource generic = genericSources.get(sourceId);
            if (generic != null) {
                return Optional.of(generic);
            }
            if (!create) {
                return Optional.empty();
            }
            return Optional.of(genericSourceFor(sourceId));
        }

        /**
         * Builds a new list from both maps and drops sources with no info or a different line id;
         * equals is called on lineId, so it must not be null.
         */
        @Override
        public Collection<ClientAudioSource<?>> getSourcesByLineId(UUID lineId) {
            List<ClientAudioSource<?>> all = new ArrayList<>(playerSources.values());
            all.addAll(genericSources.values());
            all.removeIf(source -> source.getSourceInfo() == null || !lineId.equals(source.getSourceInfo().getLineId()));
            return all;
        }

        /**
         * Always empty, even when generic sources were created from entity source info.
         */
        @Override
        public Collection<ClientAudioSource<EntitySourceInfo>> getEntitySources(int entityId) {
            return List.of();
        }

        /**
         * At most one source per player, since the player map holds one entry per id.
         */
        @Override
        public Collection<ClientAudioSource<PlayerSourceInfo>> getPlayerSources(UUID playerId) {
            RosePlayerClientAudioSource source = playerSources.get(playerId);
            if (source == null) {
                return List.of();
            }
            return List.of(source);
        }

        /**
         * Player info is keyed by the player id, not the info's own id, and only the nick is used,
         * so the info object is not stored. Info types other than player, static and entity are
         * ignored.
         */
        @Override
        public void createOrUpdateSource(SourceInfo sourceInfo) {
            if (sourceInfo instanceof PlayerSourceInfo playerInfo) {
                UUID id = playerInfo.getPlayerInfo().getPlayerId();
                sourceFor(id, playerInfo.getPlayerInfo().getPlayerNick());
                return;
            }
            if (sourceInfo instanceof StaticSourceInfo || sourceInfo instanceof EntitySourceInfo) {
                genericSourceFor(sourceInfo);
            }
        }

        /**
         * No request is sent, so a source only appears through createOrUpdateSource or a create
         * lookup.
         */
        @Override
        public void sendSourceInfoRequest(UUID sourceId, boolean create) {}

        @Override
        public void updateSelfSourceInfo(SelfSourceInfo sourceInfo) {}

        @Override
        public Optional<ClientSelfSourceInfo> getSelfSourceInfo(UUID sourceId) {
            return Optional.empty();
        }

        @Override
        public Collection<? extends ClientSelfSourceInfo> getAllSelfSourceInfos() {
            return List.of();
        }

        @Override
        public Optional<ClientAudioSource<?>> getSourceById(UUID sourceId) {
            return getSourceById(sourceId, false);
        }

        /**
         * Returns a fresh list, so later map changes do not alter what the caller holds.
         */
        @Override
        public Collection<ClientAudioSource<?>> getSources() {
            List<ClientAudioSource<?>> all = new ArrayList<>(playerSources.values());
            all.addAll(genericSources.values());
            return all;
        }

        /**
         * Removes the map entries without closing the sources or their AL stubs.
         */
        @Override
        public void clear() {
            playerSources.clear();
            genericSources.clear();
        }
    }

    /**
     * Always reports the shared output device. Both setters do nothing, and opening an output
     * device returns that same device whatever the format.
     */
    @Environment(EnvType.CLIENT)
    static final class RoseDeviceManagerImpl implements DeviceManager {
        private final RoseAlOutputDeviceStub outputDevice;

        RoseDeviceManagerImpl(RoseAlOutputDeviceStub outputDevice) {
            this.outputDevice = outputDevice;
        }

        @Override
        public Optional<AlContextOutputDevice> getOutputDevice() {
            return Optional.of(outputDevice);
        }

        @Override
        public void setOutputDevice(AlContextOutputDevice device) {}

        @Override
        public Optional<InputDevice> getInputDevice() {
            return Optional.empty();
        }

        @Override
        public void setInputDevice(InputDevice device) {}

        @Override
        public InputDevice openInputDevice(AudioFormat format) {
            throw new UnsupportedOperationException();
        }

        @Override
        public AlContextOutputDevice openOutputDevice(AudioFormat format) throws DeviceException {
            return outputDevice;
        }
    }

    /**
     * Holds one proximity activation. register returns its argument without storing it, and the
     * collection overload registers nothing and returns an empty list.
     */
    @Environment(EnvType.CLIENT)
    static final class RoseActivationManagerImpl implements ClientActivationManager {
        private final RoseClientActivation proximity = new RoseClientActivation("proximity", true);

        void setProximityActive(boolean active) {
            proximity.setActive(active);
        }

        @Override
        public Optional<ClientActivation> getParentActivation() {
            return Optional.empty();
        }

        @Override
        public ClientActivation register(ClientActivation activation) {
            return activation;
        }

        @Override
        public Collection<ClientActivation> register(Collection<Activation> activations) {
            return List.of();
        }

        @Override
        public Optional<ClientActivation> getActivationById(UUID id) {
            // Only the proximity activation's id matches; an unknown or null id gives empty.
            return proximity.getId().equals(id) ? Optional.of(proximity) : Optional.empty();
        }

        @Override
        public Optional<ClientActivation> getActivationByName(String name) {
            return proximity.getName().equals(name) ? Optional.of(proximity) : Optional.empty();
        }

        @Override
        public Collection<ClientActivation> getActivations() {
            return List.of(proximity);
        }

        /**
         * Nothing can be removed, since the only activation is fixed.
         */
        @Override
        public boolean unregister(UUID id) {
            return false;
        }

        @Override
        public void clear() {}
    }

    /**
     * Holds at most one client; removeClient clears it whatever the reason.
     */
    @Environment(EnvType.CLIENT)
    static final class RoseUdpClientManagerImpl implements UdpClientManager {
        private UdpClient client;

        @Override
        public void setClient(UdpClient client) {
            this.client = client;
        }

        @Override
        public void removeClient(UdpClientClosedEvent.Reason reason) {
            this.client = null;
        }

        @Override
        public Optional<UdpClient> getClient() {
            return Optional.ofNullable(client);
        }

        /**
         * True only when a client is set and that client reports itself connected.
         */
        @Override
        public boolean isConnected() {
            return client != null && client.isConnected();
        }
    }
}
