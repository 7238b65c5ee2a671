// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on (only the plain one is made here).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
