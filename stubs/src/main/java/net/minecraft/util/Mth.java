// Stand-in for Minecraft's Mth: the few maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(float v) {
        return (int) Math.floor(v);
    }

}
