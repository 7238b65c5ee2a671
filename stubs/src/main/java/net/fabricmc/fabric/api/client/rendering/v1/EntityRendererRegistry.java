// Stand-in for Fabric API's EntityRendererRegistry: binds a renderer provider to an entity type. No entity is drawn
// here (no 3D renderer), so the provider is taken and dropped.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
    }
}
