// Stand-in for Minecraft's DyedItemColor: the RGB tint of a dyed item.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
