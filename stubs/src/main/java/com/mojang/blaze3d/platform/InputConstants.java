// Stand-in for Blaze3D's InputConstants: key codes (GLFW's: a letter key is its upper-case character) and
// modifier bits, and names for them.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;

public final class InputConstants {
    public static final int MOUSE_BUTTON_LEFT = 0;

    public static final int KEY_SPACE = 32;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_V = 86;

    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_ALT = 4;

    private static final Map<String, Integer> NAMED = Map.of("space", KEY_SPACE, "escape", KEY_ESCAPE,
            "enter", KEY_RETURN, "tab", KEY_TAB, "backspace", KEY_BACKSPACE, "delete", KEY_DELETE,
            "right", KEY_RIGHT, "left", KEY_LEFT, "home", KEY_HOME, "end", KEY_END);

    private InputConstants() {
    }

    /** The code of a key named like "key.keyboard.z" or just "z", "enter", "backspace"; -1 when unknown. */
    public static int getKey(String name) {
        String key = name.toLowerCase(Locale.ROOT).replace("key.keyboard.", "");
        if (key.length() == 1 && Character.isLetterOrDigit(key.charAt(0))) {
            return Character.toUpperCase(key.charAt(0));
        }
        return NAMED.getOrDefault(key, -1);
    }
}
