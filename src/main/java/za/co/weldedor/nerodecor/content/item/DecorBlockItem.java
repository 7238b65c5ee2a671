package za.co.weldedor.nerodecor.content.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.content.DecorProperties;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/**
 * The item of a décor block. A stack painted with a {@link ModDataComponents#COLOR} places its
 * block in that colour; a painted recipe may only output one of these.
 */
public class DecorBlockItem extends BlockItem {
    public DecorBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Null means the block cannot go here, and it is passed on unchanged.
     */
    @Nullable
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        // The block's own choice comes first, such as facing or slab half. The paint then changes
        // only the colour on that state.
        BlockState state = super.getPlacementState(context);
        DecorColor colour = ModDataComponents.COLOR.get(context.getItemInHand());
        // An unpainted stack, or a block without paint, places as the block chose.
        if (state == null || colour == null || !state.hasProperty(DecorProperties.COLOR)) {
            return state;
        }
        return state.setValue(DecorProperties.COLOR, colour);
    }
}
