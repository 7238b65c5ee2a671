// Stand-in for Minecraft's redstone Orientation: where a neighbour update came from (the level passes null,
// as the game does for plain updates).
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
