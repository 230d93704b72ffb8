/*
 * Keeps loaded Plasmo addons in two maps, one by addon id and one by instance, and takes each
 * addon through load and unload. Loading reads @Addon metadata, checks required dependencies
 * against ids already present, injects the PlasmoVoice instance, records a container, registers
 * the object on the event bus and finally calls onAddonInitialize; unloading removes the records,
 * unregisters and calls onAddonShutdown. Dependency stubs are containers holding only an id, so
 * requirements on that id pass. Load and unload are synchronized, while lookups read the
 * concurrent maps without locking.
 */
package dev.telvanor.compat.plasmo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import su.plo.voice.api.PlasmoVoice;
import su.plo.voice.api.addon.AddonContainer;
import su.plo.voice.api.addon.AddonDependency;
import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonLoaderScope;
import su.plo.voice.api.addon.AddonManager;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.addon.annotation.Dependency;
import su.plo.voice.api.event.EventBus;

public final class RoseAddonManager implements AddonManager {
    private static final String ADDON_ANNOTATION = "su.plo.voice.api.addon.annotation.Addon";

    private final PlasmoVoice voice;
    private final EventBus eventBus;
    /**
     * Also holds stub entries, which have no counterpart in byObject.
     */
    private final Map<String, AddonContainer> byId = new ConcurrentHashMap<>();
    /**
     * Keyed by the addon instance itself, so lookups use its equals and hashCode.
     */
    private final Map<Object, AddonContainer> byObject = new ConcurrentHashMap<>();

    public RoseAddonManager(PlasmoVoice voice, EventBus eventBus) {
        this.voice = voice;
        this.eventBus = eventBus;
    }

    @Override
    public synchronized void load(Object addonObject) {
        // An instance already present is skipped. A different instance with an existing id
        // replaces that id's byId entry, while the older instance stays in byObject; unloading
        // the older one leaves the newer one's entry.
        if (addonObject == null || byObject.containsKey(addonObject)) {
            return;
        }
        AddonMeta meta = resolveAddonMeta(addonObject.getClass());
        // A class with no recognised @Addon annotation is rejected before any dependency check.
        if (meta == null) {
            throw new IllegalArgumentException("Missing @Addon on " + addonObject.getClass().getName());
        }
        // Every required dependency is checked; optional ones may be missing. The first unmet one
        // throws before anything is injected or registered.
        for (DependencyMeta dep : meta.dependencies()) {
            if (!dep.optional() && !isDependencySatisfied(dep.id())) {
                throw new IllegalStateException("Addon " + meta.id() + " requires dependency " + dep.id());
            }
        }

        // Injection comes before event bus registration and initialization, so handlers and
        // onAddonInitialize see the injected instance; if it throws, nothing has been recorded
        // yet.
        injectPlasmoVoice(addonObject);

        AddonContainer container = new RoseAddonContainer(meta, addonObject);
        byId.put(meta.id(), container);
        byObject.put(addonObject, container);
        // The same object is passed for both arguments, and unload passes the same pair.
        eventBus.register(addonObject, addonObject);

        // Runs last; if it throws, the addon stays in both maps and on the event bus.
        if (addonObject instanceof AddonInitializer init) {
            init.onAddonInitialize();
        }
    }

    /** 幂等加载 addon 对象。 */
    public synchronized void ensureLoaded(Object addonObject) {
        if (addonObject == null || byObject.containsKey(addonObject)) {
            return;
        }
        load(addonObject);
    }

    @Override
    public synchronized void unload(Object addonObject) {
        // Removing by instance first makes a repeated unload of the same object a no-op.
        AddonContainer container = byObject.remove(addonObject);
        if (container == null) {
            return;
        }
        byId.remove(container.getId(), container);
        eventBus.unregister(addonObject, addonObject);
        if (addonObject instanceof AddonInitializer init) {
            init.onAddonShutdown();
        }
    }

    @Override
    public boolean isLoaded(String id) {
        // Stub ids count as loaded, since stubs live in byId.
        return byId.containsKey(id);
    }

    @Override
    public Optional<AddonContainer> getAddon(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<AddonContainer> getAddon(Object addonObject) {
        return Optional.ofNullable(byObject.get(addonObject));
    }

    public void registerDependencyStub(String id) {
        // putIfAbsent keeps whatever is already under the id; the resulting container reports
        // version 0.0.0, because the stub constructor drops its version argument.
        byId.putIfAbsent(id, new RoseAddonContainer(id, "stub", addonObjectStub()));
    }

    private boolean isDependencySatisfied(String id) {
        // sound_physics_remastered and replaymod are accepted without lookup; every other id must
        // be a key in byId, stub or real.
        if ("sound_physics_remastered".equals(id)) {
            return true;
        }
        // LavaPlayer 依赖仅在已加载或已登记依赖桩时视为满足
        if ("pv-addon-lavaplayer-lib".equals(id)) {
            return isLoaded(id);
        }
        if ("replaymod".equals(id)) {
            return true;
        }
        return isLoaded(id);
    }

    private void injectPlasmoVoice(Object addonObject) {
        PlasmoVoiceInjection.inject(addonObject, voice);
    }

    private static Object addonObjectStub() {
        return new Object();
    }

    private static AddonMeta resolveAddonMeta(Class<?> mainClass) {
        // The name-based scan runs first and getAnnotation(Addon.class) is the fallback; null from
        // both makes load throw IllegalArgumentException.
        for (Annotation a : mainClass.getAnnotations()) {
            if (ADDON_ANNOTATION.equals(a.annotationType().getName())) {
                return readAddonMeta(a);
            }
        }
        Addon legacy = mainClass.getAnnotation(Addon.class);
        return legacy == null ? null : AddonMeta.from(legacy);
    }

    private static AddonMeta readAddonMeta(Annotation a) {
        // Each attribute is read by calling the annotation method of that name; a missing method
        // becomes IllegalStateException, while a value of another type fails the cast with
        // ClassCastException.
        try {
            Class<?> ann = a.annotationType();
            String id = invoke(a, ann, "id", String.class);
            String name = invoke(a, ann, "name", String.class);
            String version = invoke(a, ann, "version", String.class);
            String[] authors = invoke(a, ann, "authors", String[].class);
            Annotation[] deps = invoke(a, ann, "dependencies", Annotation[].class);
            List<DependencyMeta> dependencies = new ArrayList<>();
            for (Annotation dep : deps) {
                Class<?> depAnn = dep.annotationType();
                // Method.invoke returns optional boxed, so it is cast to Boolean and unboxed into
                // the record.
                dependencies.add(new DependencyMeta(
                        invoke(dep, depAnn, "id", String.class),
                        invoke(dep, depAnn, "optional", Boolean.class)));
            }
            return new AddonMeta(id, name, version, authors, dependencies);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to read @Addon metadata from " + a, e);
        }
    }

    private static <T> T invoke(Object target, Class<?> ann, String method, Class<T> type)
            throws ReflectiveOperationException {
        Method m = ann.getMethod(method);
        return type.cast(m.invoke(target));
    }

    /**
     * authors keeps the array it is given; getAuthors wraps it with Arrays.asList rather than
     * copying it.
     */
    private record AddonMeta(
            String id,
            String name,
            String version,
            String[] authors,
            List<DependencyMeta> dependencies
    ) {
        static AddonMeta from(Addon legacy) {
            List<DependencyMeta> deps = new ArrayList<>();
            for (Dependency d : legacy.dependencies()) {
                deps.add(new DependencyMeta(d.id(), d.optional()));
            }
            return new AddonMeta(
                    legacy.id(),
                    legacy.name(),
                    legacy.version(),
                    legacy.authors(),
                    deps);
        }
    }

    private record DependencyMeta(String id, boolean optional) {
    }

    /**
     * Serves real addons, with meta set and stubId null, and stubs, with meta null and stubId set;
     * each getter chooses its value by checking meta.
     */
    private static final class RoseAddonContainer implements AddonContainer {
        private final AddonMeta meta;
        private final Object instance;
        private final String stubId;

        RoseAddonContainer(AddonMeta meta, Object instance) {
            this.meta = meta;
            this.instance = instance;
            this.stubId = null;
        }

        RoseAddonContainer(String stubId, String version, Object instance) {
            this.meta = null;
            this.instance = instance;
            this.stubId = stubId;
        }

        @Override
        public String getId() {
            return meta != null ? meta.id() : stubId;
        }

        @Override
        public String getName() {
            return meta != null ? meta.name() : stubId;
        }

        @Override
        public AddonLoaderScope getScope() {
            // Every container reports ANY scope.
            return AddonLoaderScope.ANY;
        }

        @Override
        public String getVersion() {
            return meta != null ? meta.version() : "0.0.0";
        }

        @Override
        public Collection<String> getAuthors() {
            return meta != null ? Arrays.asList(meta.authors()) : List.of("TelvaNor");
        }

        @Override
        public Collection<AddonDependency> getDependencies() {
            if (meta == null) {
                return List.of();
            }
            return meta.dependencies().stream()
                    .map(d -> new AddonDependency(d.id(), d.optional()))
                    .toList();
        }

        @Override
        public Class<?> getMainClass() {
            // For a stub this returns Object, since its instance is a bare new Object().
            return instance.getClass();
        }

        @Override
        public Optional<?> getInstance() {
            return Optional.ofNullable(instance);
        }
    }
}
