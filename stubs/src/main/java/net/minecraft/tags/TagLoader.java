// Stand-in for Minecraft's TagLoader: binds the block tags found on the class path at
// data/<namespace>/tags/block/<name>.json (each {"values": ["<namespace>:<block>", ...]}) to the registered blocks
// (Block#tags()), as the game does when the server loads its data. Entries naming no registered block are skipped.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class TagLoader {
    private TagLoader() {
    }

    public static void loadBlockTags() {
        for (Block block : BuiltInRegistries.BLOCK) {
            block.tags().clear();
        }
        try {
            // This stub scans the "data" folders on the class path rather than the server's data
            // packs, so no pack order or override applies.
            for (URL url : Collections.list(TagLoader.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {
                        // already open: Path.of finds it
                    }
                }
                Path data = Path.of(uri);
                List<Path> files;
                try (Stream<Path> walk = Files.walk(data)) {
                    files = walk.filter(f -> f.toString().endsWith(".json")).toList();
                }
                for (Path file : files) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() < 4 || !rel.subpath(1, 3).toString().replace('\\', '/').equals("tags/block")) {
                        continue;
                    }
                    String name = rel.subpath(3, rel.getNameCount()).toString().replace('\\', '/');
                    TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(
                            rel.getName(0).toString(), name.substring(0, name.length() - ".json".length())));
                    try (Reader in = Files.newBufferedReader(file)) {
                        // This stub ignores "replace", and each value must be a plain id string: a
                        // "#" tag reference throws in Identifier.parse and an object entry throws
                        // in getAsString, where the game accepts both.
                        for (JsonElement value : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(value.getAsString()));
                            if (block != null) {
                                block.tags().add(tag);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("block tags could not be read", e);
        }
    }
}
