// Stand-in for Minecraft's Player: a name and its offline UUID, an inventory with two hands, sneaking, and the
// system and action-bar messages it was sent, kept in order in {@link #messages} for the example host to print.
// Its tick runs the inventory's item ticks, picks up items lying near it and gets off a seat while sneaking.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Player extends LivingEntity {
    /** Every message sent to this player, oldest first. */
    public final List<Message> messages = new ArrayList<>();
    private final String name;
    private final Inventory inventory = new Inventory();

    /** A player named {@code name}, with the UUID an offline server gives that name. */
    public Player(Level level, String name) {
        super(null, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(slot(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(slot(hand), stack);
    }

    private int slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Creative mode: placing a block uses up no item. */
    public boolean hasInfiniteMaterials() {
        // Always false here; in the game creative players have infinite materials.
        return false;
    }

    /** Sneaking: the "other" use of blocks and items. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public void sendSystemMessage(Component text) {
        sendSystemMessage(text, false);
    }

    /** {@code actionBar} puts the line above the hotbar instead of in chat. */
    public void sendSystemMessage(Component text, boolean actionBar) {
        messages.add(new Message(text, actionBar));
    }

    @Override
    public void tick() {
        if (isShiftKeyDown() && isPassenger()) {
            stopRiding();
        }
        if (level() instanceof ServerLevel server) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, server, this, i == inventory.selected ? EquipmentSlot.MAINHAND
                            : i == Inventory.SLOT_OFFHAND ? EquipmentSlot.OFFHAND : null);
                }
            }
            // Picks up the items lying within about a block of the player's body (its box grown by 1, 0.5, 1).
            AABB reach = new AABB(getX() - 1.3, getY() - 0.5, getZ() - 1.3, getX() + 1.3, getY() + 2.3, getZ() + 1.3);
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, reach)) {
                item.playerTouch(this);
            }
        }
    }

    public record Message(Component text, boolean actionBar) {
        @Override
        public String toString() {
            return (actionBar ? "[action bar] " : "[chat] ") + text.getString();
        }
    }
}
