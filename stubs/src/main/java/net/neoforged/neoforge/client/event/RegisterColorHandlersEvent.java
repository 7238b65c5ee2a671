// Stand-in for NeoForge's RegisterColorHandlersEvent: posted on the mod bus while loading, to collect the
// block tint sources and the item tint source types. Each event keeps what was registered on it.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public abstract class RegisterColorHandlersEvent extends Event {

    /** Named like the game's Block, which is therefore written out in full here. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, List<BlockTintSource>> sources = new LinkedHashMap<>();

        /** Tints each block with the sources; a block registered again is tinted by the later sources. */
        public void register(List<BlockTintSource> tintSources, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) {
                sources.put(block, List.copyOf(tintSources));
            }
        }

        public Map<net.minecraft.world.level.block.Block, List<BlockTintSource>> sources() {
            return sources;
        }
    }

    public static class ItemTintSources extends RegisterColorHandlersEvent {
        private final Map<Identifier, MapCodec<? extends ItemTintSource>> types = new LinkedHashMap<>();

        public void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
            types.put(id, codec);
        }

        public Map<Identifier, MapCodec<? extends ItemTintSource>> types() {
            return types;
        }
    }
}
