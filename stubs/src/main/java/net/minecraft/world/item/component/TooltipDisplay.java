// Stand-in for Minecraft's TooltipDisplay: which tooltip parts an item shows (only the default, showing all).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
