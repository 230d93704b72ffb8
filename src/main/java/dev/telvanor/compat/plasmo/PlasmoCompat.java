/*
 * Brings up the client-side Plasmo Voice API in a fixed order: create the client singleton, hook
 * the bridge to it, register network receivers, register built-in dependency stubs, then load
 * optional addons. Stubs are registered before any addon loads, so their ids already count as
 * loaded when an addon's dependencies are checked. Any failure clears the initialized flag and
 * rethrows wrapped in RuntimeException, so a later initClient call runs the whole sequence again.
 */
package dev.telvanor.compat.plasmo;

import dev.telvanor.compat.plasmo.client.PlasmoCompatBridge;
import dev.telvanor.compat.plasmo.client.RosePlasmoClientImpl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.ClientAddonsLoader;
import su.plo.voice.api.client.PlasmoVoiceClient;

/**
 * Plasmo Voice 兼容层的客户端入口：TelvaNor 以 {@code plasmovoice} 的身份提供 Plasmo Voice API。
 */
@Environment(EnvType.CLIENT)
public final class PlasmoCompat {
    private static final Logger LOG = LoggerFactory.getLogger("telvanor");

    private static boolean initialized;
    private static int loadedAddons;

    private PlasmoCompat() {
    }

    /**
     * 客户端侧初始化一次：创建 API 单例、注册网络接收器、登记内置依赖桩、加载可选 Plasmo 插件。
     */
    public static void initClient() {
        if (initialized) {
            return;
        }
        // Set before the steps run, so a nested call made during setup returns at once instead of
        // repeating them.
        initialized = true;
        try {
            RosePlasmoClientImpl client = RosePlasmoClientImpl.init();
            PlasmoCompatBridge.hook(client);
            PlasmoCompatNetworking.register();
            registerBundledDependencyStubs(client);
            loadOptionalAddons();
            LOG.info("Plasmo Voice API ready ({} addon(s) loaded) — TelvaNor replaces plasmovoice mod id", loadedAddons);
        } catch (Throwable t) {
            initialized = false;
            throw new RuntimeException("TelvaNor Plasmo compat failed to initialize", t);
        }
    }

    public static PlasmoVoiceClient client() {
        return RosePlasmoClientImpl.get();
    }

    public static boolean isReady() {
        return initialized;
    }

    public static int loadedAddonCount() {
        return loadedAddons;
    }

    /**
     * Both casts assume the client's addon manager is a RoseAddonManager; otherwise
     * ClassCastException reaches initClient's catch.
     */
    private static void registerBundledDependencyStubs(RosePlasmoClientImpl client) {
        ((RoseAddonManager) client.getAddonManager()).registerDependencyStub("pv-addon-lavaplayer-lib");
        ((RoseAddonManager) client.getAddonManager()).registerDependencyStub("plasmovoice");
    }

    private static void loadOptionalAddons() {
        // Each tryLoadAddon call adds 0 or 1, so with five candidates the count ends between 0 and
        // 5.
        loadedAddons = 0;
        loadedAddons += tryLoadAddon("pv-addon-soundphysics", "su.plo.voice.soundphysics.SoundPhysicsAddon");
        loadedAddons += tryLoadAddon("pv-addon-replaymod", "su.plo.replayvoice.ReplayVoiceAddon");
        loadedAddons += tryLoadAddon("talkingheads", "me.zipestudio.talkingheads.client.PlasmoVoiceAddon");
        loadedAddons += tryLoadAddon("pv-addon-groups", "su.plo.voice.groups.GroupsAddon");
        loadedAddons += tryLoadAddon("pv-addon-sculk", "su.plo.voice.sculk.SculkAddon");
    }

    /**
     * Returns 0 when the mod is absent, when the created object is not an AddonInitializer, or
     * when reflection fails, which is logged; an exception thrown by the loader itself is not
     * caught here and aborts initClient.
     */
    private static int tryLoadAddon(String modId, String mainClass) {
        if (!FabricLoader.getInstance().isModLoaded(modId)) {
            return 0;
        }
        try {
            Class<?> cls = Class.forName(mainClass);
            Object addon = cls.getDeclaredConstructor().newInstance();
            if (!(addon instanceof AddonInitializer)) {
                return 0;
            }
            ClientAddonsLoader.INSTANCE.load(addon);
            LOG.info("Loaded Plasmo addon: {}", modId);
            return 1;
        } catch (ReflectiveOperationException e) {
            LOG.warn("Plasmo addon {} present but failed to load: {}", modId, e.getMessage());
            return 0;
        }
    }
}
