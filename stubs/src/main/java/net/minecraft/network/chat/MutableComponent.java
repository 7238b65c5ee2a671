// Stand-in for Minecraft's MutableComponent: a Component with a style. getString() resolves translation keys
// from assets/nerodecor/lang/en_us.json on the class path and the game's "gui.done" (the key itself when absent)
// and fills in %s / %n$s.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    /**
     * Only %s and %%, optionally numbered, are matched; other conversions such as %d stay in the
     * text as written, where the game treats them as a format error.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        if (text != null) {
            return text;
        }
        String template = Lang.ENTRIES.get(key);
        if (template == null) {
            return key;
        }
        Matcher m = ARG.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String piece;
            if (m.group(2).equals("%")) {
                piece = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                piece = i < args.length ? (args[i] instanceof Component c ? c.getString() : String.valueOf(args[i])) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(piece));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** The mod's English lang file, read once, and the game's text for its Done buttons. */
    private static final class Lang {
        static final Map<String, String> ENTRIES = new HashMap<>();

        static {
            try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/nerodecor/lang/en_us.json")) {
                if (in != null) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        ENTRIES.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            ENTRIES.put("gui.done", "Done");
        }
    }
}
