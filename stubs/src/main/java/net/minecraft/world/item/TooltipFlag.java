// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on (only the type; nothing here shows tooltips).
package net.minecraft.world.item;

public interface TooltipFlag {
}
