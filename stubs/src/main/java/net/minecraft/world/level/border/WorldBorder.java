// Stand-in for Minecraft's WorldBorder: a square border around the origin, of the game's largest size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * The size here is fixed, unlike Minecraft's border, which can be resized.
     */
    private final double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
