// Stand-in for Minecraft's ItemStack: a count of one item carrying data components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    /** The item, or null for an empty stack. */
    @Nullable
    public Item getItem() {
        // Null for an empty stack here; the game returns Items.AIR.
        return isEmpty() ? null : item;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int by) {
        count -= by;
    }

    /** A stack of the same item and count carrying the same components. */
    public ItemStack copy() {
        // An empty stack copies to a new empty stack; the game gives ItemStack.EMPTY itself.
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Sets (or, with null, removes) a component; gives the value it replaced. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** Copies every component of the map onto this stack (a dropped block's item gets its block entity's). */
    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) {
            components.put(type, map.get(type));
        }
    }

    /** The count and item, then the components it carries ({@code 3 nerodecor:chroma_cube {nerodecor:color=red}}). */
    @Override
    public String toString() {
        return getCount() + " " + (isEmpty() ? "air" : item) + (isEmpty() || components.isEmpty() ? "" : " " + components);
    }
}
