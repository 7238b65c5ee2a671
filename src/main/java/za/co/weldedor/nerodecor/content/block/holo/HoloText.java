package za.co.weldedor.nerodecor.content.block.holo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * Shared text rules for holographic displays: sanitising to printable ASCII,
 * glyph indices (offset 32), icon lookup and wrapping over-long text into a
 * few displayable lines.
 */
public final class HoloText {
    private HoloText() {}

    /** Most characters a single line holds on the board. */
    public static final int LINE_LENGTH = 32;

    /** Most characters a display payload holds. */
    public static final int PAYLOAD_LENGTH = 64;

    /** Built-in symbolic icons, by index; -1 is none. */
    public static final List<String> ICONS = List.of(
            "warning", "arrow", "power", "lock", "home", "rocket", "energy", "fluid",
            "check", "cross", "info", "gear", "star", "life", "air", "hazard");

    /** Drops section-sign formatting codes and non-printable characters, caps the length and strips. */
    public static String sanitise(String text, int max) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(Math.min(text.length(), max));
        // The limit counts kept characters, so skipped codes do not use it up; the result can then
        // be shorter after strip.
        for (int i = 0; i < text.length() && out.length() < max; i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                // Skips the code character after the section sign; a section sign at the very end
                // just ends the loop.
                i++; // skip the paired format code
            } else if (c >= ' ' && c <= '~') {
                out.append(c);
            }
        }
        return out.toString().strip();
    }

    /** Font glyph index for a character, or -1 outside printable ASCII. */
    public static int signGlyph(char c) {
        // Example: 'A' (65) gives 33, and '~' gives 94, the last glyph.
        return (c >= ' ' && c <= '~') ? c - 32 : -1;
    }

    /** Terminal variant: the pixel font is uppercase-only, so case folds first. */
    public static int screenGlyph(char c) {
        c = Character.toUpperCase(c);
        // Range ends at '_' (95), so after folding to upper case, characters such as '{' or '~'
        // give -1.
        return (c >= ' ' && c <= '_') ? c - 32 : -1;
    }

    /** Index of an icon id in {@link #ICONS} (by final path segment), or -1 when none. */
    public static int icon(Identifier id) {
        if (id == null) {
            return -1;
        }
        String name = id.getPath();
        int slash = name.lastIndexOf('/');
        // Example: "icons/warning" gives "warning", which is index 0; a name not in the list gives
        // -1.
        return ICONS.indexOf((slash >= 0 ? name.substring(slash + 1) : name).toLowerCase(Locale.ROOT));
    }

    /**
     * Wraps text into at most {@code lines} displayable lines of {@code width}
     * characters, breaking at spaces. Overflow is dropped; long unbroken words
     * chunk mid-word.
     */
    public static List<String> wrap(String text, int width, int lines) {
        ArrayList<String> out = new ArrayList<>();
        String rest = (text == null ? "" : text.strip());
        // A lines value of zero or less returns an empty list.
        while (!rest.isEmpty() && out.size() < lines) {
            if (rest.length() <= width) {
                out.add(rest);
                break;
            }
            // Looks for a space at or before index width, so the line before the cut holds at most
            // width characters.
            int cut = rest.lastIndexOf(' ', width);
            // No space, or a space only at index 0, means a hard cut at width; e.g. width 4 splits
            // "abcdefg" into "abcd" and "efg".
            if (cut <= 0) {
                cut = width;
            }
            out.add(rest.substring(0, cut).strip());
            rest = rest.substring(cut).strip();
        }
        return out;
    }
}
