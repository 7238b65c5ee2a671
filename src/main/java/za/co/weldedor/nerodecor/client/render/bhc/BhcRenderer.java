/*
 * Runs block-entity rendering in two steps: extractRenderState clears the State's QuadBuffer and
 * has the subclass's build fill it, then submit hands each non-empty mode batch to the collector
 * as custom geometry. Each batch is drawn with a block-atlas render type that matches its mode.
 * The camera from the latest extraction is kept in a field that build can read through camera().
 * Subclasses tune the draw distance through viewDistance and the render bounds through reach.
 */
package za.co.weldedor.nerodecor.client.render.bhc;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Base class for block-entity renderers that describe their geometry in {@link #build}
 * through a {@link QuadBuffer}.
 *
 * @param <T> the block-entity type
 */
public abstract class BhcRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, BhcRenderer.State> {

    /**
     * Overwritten on every extraction; it stays Vec3.ZERO until the first one.
     */
    private Vec3 camera = Vec3.ZERO;

    protected Vec3 camera() {
        return camera;
    }

    /**
     * Emits this frame's geometry in block units (0..1 spans the block); push/pop and
     * transform calls affect subsequent quads.
     */
    protected abstract void build(T blockEntity, float partialTick, QuadBuffer quads, int lightCoords);

    /** Render distance in blocks. */
    protected int viewDistance() {
        return 48;
    }

    /** Extra reach on every side beyond the block's own cell, for the render bounding box. */
    protected double reach() {
        // Zero keeps the bounding box to the block's own cell.
        return 0.0;
    }

    public int getViewDistance() {
        return viewDistance();
    }

    public AABB getRenderBoundingBox(T be) {
        BlockPos p = be.getBlockPos();
        double r = reach();
        // Grows the unit cell by reach on all six sides; e.g. a block at (10, 64, -3) with reach
        // 0.5 gives a box from (9.5, 63.5, -3.5) to (11.5, 65.5, -1.5).
        return new AABB(p.getX() - r, p.getY() - r, p.getZ() - r, p.getX() + 1 + r, p.getY() + 1 + r, p.getZ() + 1 + r);
    }

    protected static RenderType renderType(QuadBuffer.Mode mode) {
        // CUTOUT maps to entity cutout and any other mode to entity translucent; both sample the
        // block atlas, so sprites passed to build must come from that atlas, as Sprites.get
        // returns.
        return mode == QuadBuffer.Mode.CUTOUT
                ? RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS)
                : RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    }

    public static class State extends BlockEntityRenderState {
        /**
         * Each render state owns its buffer, so the quads built for one block entity travel with
         * that state.
         */
        final QuadBuffer quads = new QuadBuffer();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T be, State state, float partialTick, Vec3 camera,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, camera, breakProgress);
        // Stored before build runs, so camera() inside build returns this frame's camera.
        this.camera = camera;
        // Resets the quad counts and the pose, so a reused state neither replays last frame's
        // quads nor inherits leftover transforms.
        state.quads.clear();
        // Passes state.lightCoords, read after the super call has filled in the state.
        build(be, partialTick, state.quads, state.lightCoords);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Modes go in declaration order, cutout before translucent, and an empty batch submits no
        // geometry.
        for (QuadBuffer.Mode mode : QuadBuffer.Mode.values()) {
            if (!state.quads.isEmpty(mode)) {
                collector.submitCustomGeometry(poseStack, renderType(mode),
                        (pose, consumer) -> state.quads.emit(pose, consumer, mode));
            }
        }
    }
}
