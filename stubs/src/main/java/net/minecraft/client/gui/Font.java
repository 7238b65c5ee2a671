// Stand-in for Minecraft's Font: a plain AWT sans-serif face, 9 GUI units high; width() measures exactly as
// GuiGraphicsExtractor.text draws (same face, anti-aliased, fractional advances).
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

public class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public int width(String text) {
        return (int) Math.ceil(AWT.getStringBounds(text, CONTEXT).getWidth());
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }
}
