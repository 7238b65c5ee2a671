package za.co.weldedor.nerodecor.content.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.NeonFold;

/**
 * Two hooks, because items live two lives: the stack is handed to
 * {@link NeonFold} both while held in an inventory and while lying in
 * the world as an item entity.
 */
public class NeonShimItem extends BlockItem {
    public NeonShimItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner,
            @Nullable EquipmentSlot slot) {
        // Runs on every inventory tick, so NeonFold.convertHeld is called once per tick for as
        // long as the stack is held.
        NeonFold.convertHeld(owner, stack);
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        NeonFold.convertItemEntity(entity);
        // Returning false leaves the item entity's normal update running after the conversion.
        return false;
    }
}
