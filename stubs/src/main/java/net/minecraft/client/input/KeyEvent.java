// Stand-in for Minecraft's KeyEvent: a key press with its modifier bits (InputConstants.MOD_*).
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int modifiers) {
    /** The key as shortcuts compare it: a letter key as its lower-case character code ('z' = 122), others as is. */
    public int shortcutKey() {
        return key >= 'A' && key <= 'Z' ? Character.toLowerCase(key) : key;
    }

    public boolean hasShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }

    /** Control (the command key on macOS, which this stand-in does not tell apart). */
    public boolean hasControlDownWithQuirk() {
        return (modifiers & InputConstants.MOD_CONTROL) != 0;
    }
}
