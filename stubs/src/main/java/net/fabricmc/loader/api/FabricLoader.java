package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Fabric loader: reads every {@code fabric.mod.json} on the class path (ids,
 * {@code provides}, entrypoints); the game dir is system property {@code telvanor.gameDir}
 * (default {@code run}); system property {@code telvanor.mods} lists more loaded mod ids.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> modIds = new HashSet<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    readModJson(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readModJson(JsonObject mod) {
        modIds.add(mod.get("id").getAsString());
        if (mod.has("provides")) {
            mod.getAsJsonArray("provides").forEach(id -> modIds.add(id.getAsString()));
        }
        if (mod.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> key : mod.getAsJsonObject("entrypoints").entrySet()) {
                for (JsonElement e : key.getValue().getAsJsonArray()) {
                    // For an object entry, only its value is kept and its adapter is ignored, so
                    // every entrypoint is treated as a plain Java class name.
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    entrypoints.computeIfAbsent(key.getKey(), k -> new ArrayList<>()).add(name);
                }
            }
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Paths.get(System.getProperty("telvanor.gameDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        if (modIds.contains(id)) {
            return true;
        }
        for (String extra : System.getProperty("telvanor.mods", "").split(",")) {
            if (extra.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Class names listed under {@code entrypoints.<key>} in the mod files found. */
    public List<String> getEntrypointClassNames(String key) {
        return List.copyOf(entrypoints.getOrDefault(key, List.of()));
    }

    /** Creates one instance (no-arg constructor) of each class listed under {@code entrypoints.<key>}. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : getEntrypointClassNames(key)) {
            try {
                // Only whole classes with a no-arg constructor work here. Fabric also accepts
                // Class::field and Class::method references, and on failure throws
                // EntrypointException rather than IllegalStateException.
                out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return out;
    }
}
