// Stand-in for Minecraft's Mth: the few maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(float v) {
        return (int) Math.floor(v);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static float wrapDegrees(float deg) {
        float d = deg % 360f;
        return d >= 180f ? d - 360f : d < -180f ? d + 360f : d;
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
