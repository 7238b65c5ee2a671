// Stand-in for Minecraft's Style: text colour of a component.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    /**
     * The game's Style keeps a TextColor here, and its getColor returns that TextColor, not an
     * Integer.
     */
    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb);
    }

    /** The RGB colour, or null for the default. */
    public Integer getColor() {
        return color;
    }
}
