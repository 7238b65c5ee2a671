// Stand-in for Minecraft's BlockEntityRenderers: the renderer provider per block entity type, and (standing in for
// the level renderer's block-entity pass) submitting a level's block entities for one frame.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /**
     * Extracts and submits every block entity of {@code level} that has a renderer and is within its view
     * distance of {@code camera}; returns how many were drawn.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int submitAll(Level level, Vec3 camera, float partialTick, SubmitNodeCollector collector) {
        CameraRenderState cameraState = new CameraRenderState();
        int drawn = 0;
        for (BlockEntity be : level.blockEntities()) {
            BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(be.getType());
            if (provider == null) {
                continue;
            }
            BlockEntityRenderer renderer = RENDERERS.computeIfAbsent(be.getType(),
                    t -> provider.create(new BlockEntityRendererProvider.Context()));
            BlockPos pos = be.getBlockPos();
            double dx = pos.getX() + 0.5 - camera.x, dy = pos.getY() + 0.5 - camera.y, dz = pos.getZ() + 0.5 - camera.z;
            int reach = renderer.getViewDistance();
            if (dx * dx + dy * dy + dz * dz >= (double) reach * reach) {
                continue;
            }
            BlockEntityRenderState state = renderer.createRenderState();
            // No breaking progress is ever passed here, while the game passes it for a block being
            // mined.
            renderer.extractRenderState(be, state, partialTick, camera, null);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            renderer.submit(state, poseStack, collector, cameraState);
            drawn++;
        }
        return drawn;
    }
}
