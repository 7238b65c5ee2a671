package za.co.weldedor.nerodecor.content.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The item every tracked décor block is registered with, the Chroma cube's included. */
public class ChromaCapableBlockItem extends DecorBlockItem {
    /**
     * Adds nothing to DecorBlockItem, so painted stacks place in their colour here too.
     */
    public ChromaCapableBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
