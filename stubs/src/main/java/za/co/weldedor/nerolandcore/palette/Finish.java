// Stand-in for nerolandcore's Finish: a named palette colour, possibly glowing, possibly backed by a material.
package za.co.weldedor.nerolandcore.palette;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record Finish(Identifier id, String name, int rgb, boolean emissive, int emissiveLight,
        @Nullable Identifier material) {

    public int red() {
        return rgb >> 16 & 0xFF;
    }

    public int green() {
        return rgb >> 8 & 0xFF;
    }

    public int blue() {
        return rgb & 0xFF;
    }
}
