// Stand-in for Fabric Loader's FabricLoader: the mods on the class path, each read from its fabric.mod.json
// (id, version and entrypoints), and the side the game runs: the example host runs a client with its server in one
// JVM.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Entrypoint class names by key ("main", "client"), in mod and list order. */
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String version = json.get("version").getAsString();
                    ModMetadata metadata = new Metadata(json.get("id").getAsString(), () -> version);
                    mods.put(metadata.getId(), () -> metadata);
                    if (json.has("entrypoints")) {
                        json.getAsJsonObject("entrypoints").entrySet().forEach(e -> {
                            for (JsonElement name : e.getValue().getAsJsonArray()) {
                                entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name.getAsString());
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    /** A new instance of each class listed under {@code key}, as the loader makes them to run them. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> made = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                // Only class names with a no-argument constructor work here; Fabric Loader also
                // takes Class::member references.
                made.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make entrypoint " + name, e);
            }
        }
        return made;
    }

    /** True when the JVM runs with -Dfabric.development=true, as a development launch does. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public EnvType getEnvironmentType() {
        // Always CLIENT here; Fabric Loader gives the side actually launched, SERVER on a
        // dedicated server.
        return EnvType.CLIENT;
    }

    private record Metadata(String getId, Version getVersion) implements ModMetadata {
    }
}
