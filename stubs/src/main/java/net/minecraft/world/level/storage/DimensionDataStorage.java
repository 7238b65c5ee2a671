// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, one JSON file per type
// ("<folder>/<id>.json", written through the type's codec with JsonOps), read back on first use.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {}

    private final Path folder;
    private final Map<String, Entry<?>> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /**
     * The data of this type: the loaded one, else read from its file, else a fresh one. A file that
     * cannot be read or decoded throws IllegalStateException and nothing is kept.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> entry = loaded.get(type.id());
        if (entry != null) {
            return (T) entry.data();
        }
        Path file = getDataFile(type.id());
        // An unreadable file throws here, where Minecraft logs the error and starts with fresh
        // data.
        T data = Files.exists(file) ? read(file, type.codec()) : type.constructor().get();
        set(type, data);
        return data;
    }

    /** Puts data in place of whatever this type held. */
    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        loaded.put(type.id(), new Entry<>(type, data));
    }

    /** Writes every dirty data to its file now. */
    public void saveAndJoin() {
        for (Entry<?> entry : loaded.values()) {
            save(entry);
        }
    }

    private <T extends SavedData> void save(Entry<T> entry) {
        if (entry.data().isDirty()) {
            write(getDataFile(entry.type().id()), entry.type().codec(), entry.data());
            entry.data().setDirty(false);
        }
    }

    /**
     * This stub writes JSON files, where Minecraft writes compressed NBT files ending in .dat.
     */
    public Path getDataFile(String id) {
        return folder.resolve(id + ".json");
    }

    /** Decodes a JSON file; throws IllegalStateException when it cannot be read or decoded. */
    public static <T> T read(Path file, Codec<T> codec) {
        try {
            return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file))).getOrThrow();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not load " + file + ": " + e.getMessage(), e);
        }
    }

    /** Encodes to a JSON file, through a temporary file so a failed write leaves the old one whole. */
    public static <T> void write(Path file, Codec<T> codec, T value) {
        String json = new GsonBuilder().setPrettyPrinting().create()
                .toJson(codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, json);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
