// Stand-in for Minecraft's KeyboardHandler: the clipboard (kept in memory: a headless client has no system
// clipboard) and key presses and typed text for the open screen.
package net.minecraft.client;

import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /**
     * Presses a key named like "enter", "z" or "ctrl+shift+z" (modifiers ctrl, shift, alt) on the open screen;
     * false when there is no screen, the key is unknown or the screen does nothing with it.
     */
    public boolean press(String spec) {
        int modifiers = 0;
        String[] parts = spec.toLowerCase(Locale.ROOT).split("\\+");
        for (int i = 0; i < parts.length - 1; i++) {
            modifiers |= switch (parts[i]) {
                case "ctrl", "control" -> InputConstants.MOD_CONTROL;
                case "shift" -> InputConstants.MOD_SHIFT;
                case "alt" -> InputConstants.MOD_ALT;
                default -> 0;
            };
        }
        int key = InputConstants.getKey(parts[parts.length - 1]);
        Screen screen = minecraft.gui.screen;
        return key >= 0 && screen != null && screen.keyPressed(new KeyEvent(key, modifiers));
    }

    /** Types {@code text} into the open screen, one character at a time. */
    public void type(String text) {
        Screen screen = minecraft.gui.screen;
        text.codePoints().forEach(c -> {
            if (screen != null) {
                screen.charTyped(new CharacterEvent(c));
            }
        });
    }
}
