/*
 * Draws the projector's effects only while it is enabled, placed in a level and in a block state
 * that has FACE. A beam frustum and a crossed, bobbing, spinning gem are built in one pass from a
 * smooth time value. Transforms nest with push and pop: one level for the mount, one for the gem
 * rig and one per gem panel, popped in reverse order.
 */
package za.co.weldedor.nerodecor.client.render.holo;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer.Mode;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlockEntity;

/**
 * The projector's own effects: a four-sided beam cone and a bobbing,
 * spinning gem with scanline and shimmer layers.
 */
public class HoloProjectorRenderer extends BhcRenderer<HoloProjectorBlockEntity> {

    static final int TINT = 0x7FE6FF;

    public HoloProjectorRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override protected double reach() { return 1.5; }

    @Override
    protected void build(HoloProjectorBlockEntity be, float partialTick,
                         QuadBuffer out, int light) {
        BlockState state = be.getBlockState();
        if (!be.enabled() || be.getLevel() == null || !state.hasProperty(BhcProperties.FACE)) return;
        // Adding partialTick to the whole-tick game time gives values between ticks, so the bob
        // and spin move smoothly.
        float t = be.getLevel().getGameTime() + partialTick;
        TextureAtlasSprite beamS = Sprites.get("holo", "holo_projector_beam");
        TextureAtlasSprite gemS = Sprites.get("holo", "holo_projector_idle");
        TextureAtlasSprite glintS = Sprites.get("holo", "holo_projector_shimmer");
        TextureAtlasSprite scanS = Sprites.get("holo", "holo_projector_scanline");
        // The top byte is alpha over the shared tint: 0x99 for the beam, 0xE6 for the gem and 0xCC
        // for the shimmer.
        int a = 0x99000000 | TINT, gem = 0xE6000000 | TINT;
        int glints = 0xCC000000 | TINT;

        QuadBuffer buf = out.push();
        buf.mount(state.getValue(BhcProperties.FACE));
        float lo = 5f / 16f, hi = 11f / 16f, tlo = 1f / 16f, thi = 15f / 16f;
        float y0 = 6f / 16f, yh = 26f / 16f;
        // Four sides of a frustum widening from a 6/16 square at y 6/16 to a 14/16 square at y
        // 26/16: high Z, low Z, high X, then low X, each with v 1 at the base.
        out.quad(Mode.TRANSLUCENT, beamS, new float[]{lo, y0, hi, hi, y0, hi, thi, yh, thi, tlo, yh, thi},
                new float[]{0, 1, 1, 1, 1, 0, 0, 0}, a, QuadBuffer.FULL_BRIGHT);
        out.quad(Mode.TRANSLUCENT, beamS, new float[]{hi, y0, lo, lo, y0, lo, tlo, yh, tlo, thi, yh, tlo},
                new float[]{0, 1, 1, 1, 1, 0, 0, 0}, a, QuadBuffer.FULL_BRIGHT);
        out.quad(Mode.TRANSLUCENT, beamS, new float[]{hi, y0, hi, hi, y0, lo, thi, yh, tlo, thi, yh, thi},
                new float[]{0, 1, 1, 1, 1, 0, 0, 0}, a, QuadBuffer.FULL_BRIGHT);
        out.quad(Mode.TRANSLUCENT, beamS, new float[]{lo, y0, lo, lo, y0, hi, tlo, yh, thi, tlo, yh, tlo},
                new float[]{0, 1, 1, 1, 1, 0, 0, 0}, a, QuadBuffer.FULL_BRIGHT);

        // The bob swings ±0.03 block on a sine period of about 78.5 in t; the spin turns 2 degrees
        // per unit of t.
        float bob = (float) Math.sin(t * 0.08f) * 0.03f;
        buf.push().translate(0.5f, 1.15f + bob, 0.5f).rotateY(t * 2f);
        for (int i = 0; i < 2; i++) {
            buf.push().rotateY(i * 90f);
            out.panelZ(Mode.TRANSLUCENT, gemS, -0.3f, 0.3f, -0.3f, 0.3f, 0f, 0f, 1f, 0f, 1f, gem, QuadBuffer.FULL_BRIGHT);
            // Scanline and shimmer sit 0.002 in front of and behind the gem plane, so the three
            // layers don't z-fight.
            out.panelZ(Mode.TRANSLUCENT, scanS, -0.3f, 0.3f, -0.3f, 0.3f, 0.002f, 0f, 1f, 0f, 1f, 0x66000000 | TINT, QuadBuffer.FULL_BRIGHT);
            out.panelZ(Mode.TRANSLUCENT, glintS, -0.3f, 0.3f, -0.3f, 0.3f, -0.002f, 0f, 1f, 0f, 1f, glints, QuadBuffer.FULL_BRIGHT);
            buf.pop();
        }
        // Each pop must match a push above, or a transform stays on the stack.
        buf.pop(); // gem rig
        buf.pop(); // facing rig
    }
}
