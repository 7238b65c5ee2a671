// Stand-in for Minecraft's Item: a kind of item with the use hooks the game calls. Also declares the
// NeoForge/Forge item hook onEntityItemUpdate, which the mod overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    /** Each block's item; BlockItem's constructor fills it, Block.asItem() reads it. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    @Nullable
    private final ResourceKey<Item> id;

    public Item(Properties properties) {
        this.id = properties.id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** Used on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Used in the air. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Every server tick while the stack sits in an entity's inventory. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** Loader hook, every tick of an item entity holding this item; true skips the entity's own update. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    @Override
    public String toString() {
        return id == null ? super.toString() : id.identifier().toString();
    }

    public interface TooltipContext {
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /** Taken and dropped: stack sizes are not kept. */
        public Properties stacksTo(int max) {
            return this;
        }
    }
}
