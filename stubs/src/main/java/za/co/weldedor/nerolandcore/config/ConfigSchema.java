// Stand-in for nerolandcore's config schema: a mod declares typed entries and gets values back.
package za.co.weldedor.nerolandcore.config;

import java.util.function.Function;

/**
 * Hands out config values. Each entry looks its key up in the mod's source of raw text on every
 * read and falls back to its default when the key is absent or unreadable; integers are clamped
 * to their range. The server-side flag and the comment describe the entry and change no value.
 */
public final class ConfigSchema {

    private final Function<String, String> source;

    /** {@code source} maps a key to its raw text, or null when the key is not set. */
    public ConfigSchema(Function<String, String> source) {
        this.source = source;
    }

    public ConfigValue<Boolean> bool(String key, boolean def, boolean serverSide, String comment) {
        return () -> {
            String raw = raw(key);
            return raw.equalsIgnoreCase("true") || (!raw.equalsIgnoreCase("false") && def);
        };
    }

    public ConfigValue<Integer> intRange(String key, int def, int min, int max, boolean serverSide, String comment) {
        return () -> {
            try {
                return Math.max(min, Math.min(max, Integer.parseInt(raw(key))));
            } catch (NumberFormatException e) {
                return def;
            }
        };
    }

    private String raw(String key) {
        String raw = source.apply(key);
        return raw == null ? "" : raw.trim();
    }
}
