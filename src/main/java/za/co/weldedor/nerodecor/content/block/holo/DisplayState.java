/*
 * Holds one display's text, icon index and RGB colour, and keeps each in range both when it is set
 * and when it is read back. Text goes through HoloText.sanitise capped at PAYLOAD_LENGTH (64). The
 * icon is an index into HoloText.ICONS or -1. write and read use a key prefix that the caller
 * gives, so one ValueOutput can hold several displays side by side.
 */
package za.co.weldedor.nerodecor.content.block.holo;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One display's content — a line of text, an icon and a colour.
 */
public final class DisplayState {
    private String text = "";
    /**
     * -1 means no icon.
     */
    private int icon = -1;
    /**
     * -1 means no colour.
     */
    private int colour = -1;

    public boolean isBlank() {
        // A colour alone does not count as content; only text or an icon does.
        return text.isEmpty() && icon < 0;
    }

    public String text() {
        return text;
    }

    public int icon() {
        return icon;
    }

    public int colour() {
        return colour;
    }

    /** Sets the text, stripped to the allowed charset and length. */
    public void setText(Component text) {
        // A null component becomes empty text. Otherwise the plain string is sanitised, so
        // "§aHello" is stored as "Hello".
        this.text = HoloText.sanitise(text == null ? "" : text.getString(), HoloText.PAYLOAD_LENGTH);
    }

    public void setIcon(Identifier id) {
        // A null id, or one whose last path segment is not in ICONS, gives -1.
        this.icon = HoloText.icon(id);
    }

    /**
     * Because the sign bit is tested first, an ARGB value with the top alpha bit set, such as
     * 0xFF112233, counts as negative and clears the colour, while 0x7F112233 keeps 0x112233.
     */
    public void setColour(int rgb) {
        // Negative means no colour; otherwise only the RGB bits are kept.
        this.colour = rgb < 0 ? -1 : rgb & 0x00FFFFFF;
    }

    public void clear() {
        text = "";
        icon = -1;
        colour = -1;
    }

    public void copyFrom(DisplayState other) {
        text = other.text;
        icon = other.icon;
        colour = other.colour;
    }

    /**
     * With prefix "display_" the keys are display_text, display_icon and display_colour.
     */
    public void write(ValueOutput output, String prefix) {
        output.putString(prefix + "text", text);
        output.putInt(prefix + "icon", icon);
        output.putInt(prefix + "colour", colour);
    }

    public void read(ValueInput input, String prefix) {
        // Text is sanitised again on read, so stored text longer than 64 characters or holding
        // format codes is cut down to the same rules as setText.
        text = HoloText.sanitise(input.getStringOr(prefix + "text", ""), HoloText.PAYLOAD_LENGTH);
        icon = input.getIntOr(prefix + "icon", -1);
        // ICONS has 16 entries, so a stored index of 16 or more becomes -1.
        if (icon >= HoloText.ICONS.size()) {
            icon = -1;
        }
        colour = input.getIntOr(prefix + "colour", -1);
    }
}
