package za.co.weldedor.nerodecor.client;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.DecorColor;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

/**
 * Item tint source that renders a decor item in the paint colour stored on its stack, falling back
 * to {@link DecorColor#NATURAL} when the stack carries none.
 */
public final class DecorColorItemTint implements ItemTintSource {

    public static final DecorColorItemTint INSTANCE = new DecorColorItemTint();

    public static final Identifier ID = Identifier.fromNamespaceAndPath("nerodecor", "decor_color");

    /**
     * A unit codec fits because this tint source has no fields; every decoding yields the
     * singleton.
     */
    public static final MapCodec<DecorColorItemTint> MAP_CODEC = MapCodec.unit(INSTANCE);

    private DecorColorItemTint() {
    }

    /** The stack's stored {@code DecorColor} tint, fully opaque. */
    public static int argb(ItemStack stack) {
        // A stack without the colour component gives null here, which falls back to the natural
        // tint.
        DecorColor colour = ModDataComponents.COLOR.get(stack);
        int rgb = colour == null ? DecorColor.NATURAL.tint() : colour.tint();
        // The stored colour is RGB only, so full alpha is ORed in; otherwise the item would render
        // with zero alpha.
        return 0xFF000000 | rgb;
    }

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity) {
        return argb(stack);
    }

    @Override
    public MapCodec<DecorColorItemTint> type() {
        return MAP_CODEC;
    }
}
