// Stand-in for Fabric API's item tint source type registration: the codec an item model's tint "type" id names.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class ItemTintSourceRegistry {
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> TYPES = new ConcurrentHashMap<>();

    private ItemTintSourceRegistry() {
    }

    public static void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
        TYPES.put(id, codec);
    }

    @Nullable
    public static MapCodec<? extends ItemTintSource> get(Identifier id) {
        return TYPES.get(id);
    }
}
