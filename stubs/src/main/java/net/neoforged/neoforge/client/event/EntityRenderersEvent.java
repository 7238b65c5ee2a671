// Stand-in for NeoForge's EntityRenderersEvent: RegisterRenderers is posted on the mod bus while loading, to
// bind renderer providers to block-entity and entity types. It keeps what was registered on it.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new LinkedHashMap<>();
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();

        public void registerBlockEntityRenderer(BlockEntityType<?> type, BlockEntityRendererProvider<?, ?> provider) {
            blockEntityRenderers.put(type, provider);
        }

        public void registerEntityRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
            entityRenderers.put(type, provider);
        }

        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers() {
            return blockEntityRenderers;
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers() {
            return entityRenderers;
        }
    }
}
