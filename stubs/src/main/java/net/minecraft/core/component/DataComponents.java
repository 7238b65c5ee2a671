// Stand-in for Minecraft's DataComponents: the game's own item data components that the mod sets.
package net.minecraft.core.component;

import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.DyedItemColor;

public final class DataComponents {
    /**
     * Never registered here, unlike the game's, so these print as null.
     */
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE =
            DataComponentType.<BlockItemStateProperties>builder().build();
    public static final DataComponentType<DyedItemColor> DYED_COLOR = DataComponentType.<DyedItemColor>builder().build();

    private DataComponents() {
    }
}
