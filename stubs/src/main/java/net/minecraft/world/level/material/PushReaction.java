// Stand-in for Minecraft's PushReaction: how a piston treats the block (kept, not acted on here).
package net.minecraft.world.level.material;

public enum PushReaction {
    POPPED
}
