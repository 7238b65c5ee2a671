// Stand-in for Minecraft's TooltipDisplay: which tooltip parts an item shows (only the type; nothing here shows tooltips).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    private TooltipDisplay() {
    }
}
