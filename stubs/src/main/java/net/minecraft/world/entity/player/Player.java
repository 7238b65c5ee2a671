// Stand-in for Minecraft's Player: a UUID, two hands, sneaking, and the system and action-bar messages it was
// sent, kept in order in {@link #messages} for the example host to print. Its tick runs the held items'
// inventory ticks and gets off a seat while sneaking.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Every message sent to this player, oldest first. */
    public final List<Message> messages = new ArrayList<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;

    public Player(Level level, UUID uuid) {
        super(null, level);
        setUUID(uuid);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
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
            if (!mainHand.isEmpty()) {
                mainHand.getItem().inventoryTick(mainHand, server, this, EquipmentSlot.MAINHAND);
            }
            if (!offHand.isEmpty()) {
                offHand.getItem().inventoryTick(offHand, server, this, EquipmentSlot.OFFHAND);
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
