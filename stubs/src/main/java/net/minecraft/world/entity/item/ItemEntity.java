// Stand-in for Minecraft's ItemEntity: an item stack lying in the world. Its tick calls the item's
// onEntityItemUpdate hook (what the mod's Fabric mixin does at the head of tick) and removes it once empty; a
// player touching it picks it up.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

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

    /** A player touches the item: it goes into the player's inventory if there is room. */
    public void playerTouch(Player player) {
        if (!item.isEmpty() && player.getInventory().add(item)) {
            item = ItemStack.EMPTY;
            discard();
        }
    }

    @Override
    public void tick() {
        if (!item.isEmpty()) {
            item.getItem().onEntityItemUpdate(item, this);
        }
        if (item.isEmpty()) {
            discard();
        }
    }
}
