// Stand-in for Minecraft's ItemEntity: an item stack lying in the world. Its tick calls the item's
// onEntityItemUpdate hook (what the mod's Fabric mixin does at the head of tick), counts down its pick-up delay and
// removes it once empty; a player touching it after that delay picks it up (the entity, then removed, still names
// the stack).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(null, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** Ticks before a player may pick the item up (a thrown stack waits 40). */
    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    /** A player touches the item: it goes into the player's inventory if there is room. */
    public void playerTouch(Player player) {
        // All or nothing here; the game can pick up part of a stack.
        if (pickupDelay == 0 && !item.isEmpty() && player.getInventory().add(item)) {
            discard();
        }
    }

    @Override
    public void tick() {
        if (!item.isEmpty()) {
            item.getItem().onEntityItemUpdate(item, this);
        }
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (item.isEmpty()) {
            discard();
        }
    }
}
