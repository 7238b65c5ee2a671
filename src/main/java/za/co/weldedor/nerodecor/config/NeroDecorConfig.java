package za.co.weldedor.nerodecor.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import za.co.weldedor.nerolandcore.config.ConfigSchema;
import za.co.weldedor.nerolandcore.config.ConfigValue;

/**
 * The mod's config schema and its general switches.
 *
 * <p>Values come from {@code config/nerodecor.properties} in the game directory (the working
 * directory of the game), read once on first use; keys missing there, or the whole file when there
 * is none, take the defaults declared with each entry.
 */
public final class NeroDecorConfig {

    /** Where the game keeps config files, relative to the game directory. */
    private static final Path FILE = Path.of("config", "nerodecor.properties");

    /**
     * The schema looks values up through read, so the file loads on the first lookup.
     */
    public static final ConfigSchema SCHEMA = new ConfigSchema(NeroDecorConfig::read);

    private static final ConfigValue<Boolean> LINK_MODULE = SCHEMA.bool("link.enabled", true, true,
            "Offer NeroDecor's blocks, hubs and scenes to companion clients through the link module.");
    private static final ConfigValue<Boolean> CONNECTED_TEXTURES = SCHEMA.bool("render.connectedTextures", true,
            false, "Join the textures of neighbouring decor blocks of one family (client-side only).");
    private static final ConfigValue<Boolean> EMISSIVE_RENDERING = SCHEMA.bool("render.emissive", true, false,
            "Draw lights and holo surfaces at full brightness (client-side only).");

    private static Properties values;

    private NeroDecorConfig() {
    }

    public static boolean linkModuleEnabled() {
        return LINK_MODULE.get();
    }

    public static boolean connectedTexturesEnabled() {
        return CONNECTED_TEXTURES.get();
    }

    public static boolean emissiveRenderingEnabled() {
        return EMISSIVE_RENDERING.get();
    }

    /**
     * Synchronized so that concurrent first lookups load the file once and never see a half-filled
     * Properties.
     */
    private static synchronized String read(String key) {
        // Loaded only once; edits to the file take effect after a restart.
        if (values == null) {
            values = new Properties();
            // With no file, values stays empty and every entry uses its default.
            if (Files.isRegularFile(FILE)) {
                try (Reader in = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                    values.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    // An unreadable file counts as no file: every entry keeps its default.
                    values.clear();
                }
            }
        }
        // Null for a key the file lacks.
        return values.getProperty(key);
    }
}
