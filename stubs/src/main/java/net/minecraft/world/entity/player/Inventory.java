// Stand-in for Minecraft's Inventory: a player's slots. Slots 0-8 are the hotbar (the selected one is the
// main hand), 9-35 the rest, and slot 36 the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 36;

    private final ItemStack[] items = new ItemStack[37];
    /** The selected hotbar slot. */
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** Puts the stack in the first empty slot (hotbar first, not the off hand); false when there is none. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SLOT_OFFHAND; i++) {
            if (items[i].isEmpty()) {
                items[i] = stack;
                return true;
            }
        }
        return false;
    }
}
