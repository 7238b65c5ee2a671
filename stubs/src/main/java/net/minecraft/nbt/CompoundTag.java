// Stand-in for Minecraft's CompoundTag: named values (int, long, boolean, string) that block entities save into,
// written into a world folder as JSON.
package net.minecraft.nbt;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /**
     * Kept as a Boolean, not a number, so getIntOr on this key gives the fallback; the game stores
     * a byte, which reads back as 0 or 1.
     */
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return values.get(key) instanceof Number n ? n.longValue() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    /** The values as a JSON object. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((k, v) -> json.add(k, v instanceof Boolean b ? new JsonPrimitive(b)
                : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive((String) v)));
        return json;
    }

    /** Reads what toJson wrote; a whole number comes back as a long, which getIntOr reads as well. */
    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        json.entrySet().forEach(e -> {
            JsonPrimitive v = e.getValue().getAsJsonPrimitive();
            // Ints come back as longs, so a tag read back no longer equals the one written; the
            // game's tags keep their type.
            tag.values.put(e.getKey(),
                    v.isBoolean() ? v.getAsBoolean() : v.isNumber() ? v.getAsLong() : v.getAsString());
        });
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** SNBT-like text: {key:1,big:2L,flag:1b,name:"x"}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(k).append(':');
            if (v instanceof String s) {
                out.append('"').append(s.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                out.append(v instanceof Boolean b ? (b ? "1b" : "0b") : v instanceof Long ? v + "L" : v);
            }
        });
        return out.append('}').toString();
    }
}
