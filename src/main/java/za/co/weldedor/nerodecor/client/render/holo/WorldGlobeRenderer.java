/*
 * Draws a spinning holographic globe above a block from three nested UV spheres and a
 * camera-facing halo quad, all queued into the QuadBuffer handed to build. The block state's WORLD
 * value picks the surface and glow sprites by name suffix, and game time plus the partial tick
 * drives the spin. Every layer is wrapped in its own push/pop pair, so each transform starts from
 * the block origin.
 */
package za.co.weldedor.nerodecor.client.render.holo;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.client.render.bhc.Sprites;
import za.co.weldedor.nerodecor.content.block.holo.GlobeWorld;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlock;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlockEntity;

public class WorldGlobeRenderer extends BhcRenderer<WorldGlobeBlockEntity> {

    private static final int SLICES = 16;
    private static final int STACKS = 8;
    /**
     * CY + R = 0.71875 + 0.28125 = 1.0, so the top of the surface sphere sits exactly at the
     * block's upper face.
     */
    private static final float CY = 0.71875f; // height of the globe centre within the block
    private static final float R = 0.28125f;  // globe radius
    /**
     * 0.28125 * 1.7 = 0.478125, so the halo quad spans about 0.956 block across.
     */
    private static final float HALO = R * 1.7f; // half-size of the halo quad

    public WorldGlobeRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    protected double reach() {
        return 0.25;
    }

    @Override
    protected void build(WorldGlobeBlockEntity be, float pt, QuadBuffer out, int light) {
        BlockState state = be.getBlockState();
        // Without a level there is no game time to animate with, and without the WORLD property
        // there is no sprite name to build, so nothing is queued.
        if (be.getLevel() == null || !state.hasProperty(WorldGlobeBlock.WORLD)) {
            return;
        }
        String world = state.getValue(WorldGlobeBlock.WORLD).getSerializedName();
        // Adding the partial tick to the whole-tick game time keeps the spin smooth between ticks.
        float now = be.getLevel().getGameTime() + pt;

        float cx = 0.5f;
        float cz = 0.5f;

        // The globe surface, spinning with a slight tilt and lit by the block's light.
        out.push().translate(cx, CY, cz).rotateY(now * 0.6f).rotateZ(-12f);
        sphere(out, QuadBuffer.Mode.CUTOUT, Sprites.get("holo", "world_globe_" + world), R, 0xFFFFFFFF, light);
        // Fullbright glow layer, sized a breath outside the surface.
        sphere(out, QuadBuffer.Mode.CUTOUT,
                Sprites.get("holo", "world_globe_" + world + "_glow"), R * 1.004f, 0xFFFFFFFF, QuadBuffer.FULL_BRIGHT);
        out.pop();

        // Counter-rotating translucent scan shell, fullbright.
        out.push().translate(cx, CY, cz).rotateY(-now * 1.5f);
        // The scan shell turns at -1.5 against the surface's 0.6, so it moves 2.5 times as fast in
        // the opposite direction; at 1.08 * R it reaches 0.30375 from the centre, rising about
        // 0.0225 above the block top.
        sphere(out, QuadBuffer.Mode.TRANSLUCENT, Sprites.get("holo", "world_globe_scan"),
                R * 1.08f, 0x88B8F0FF, QuadBuffer.FULL_BRIGHT);
        out.pop();

        // A camera-facing halo around the globe: yaw and pitch turn the quad towards the camera.
        Vec3 cam = camera();
        double dx = cam.x - (be.getBlockPos().getX() + 0.5);
        double dy = cam.y - (be.getBlockPos().getY() + CY);
        double dz = cam.z - (be.getBlockPos().getZ() + 0.5);
        // Yaw comes from the horizontal offset: a camera straight along +z gives atan2(0, dz) = 0,
        // and one straight along +x gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        // Pitch is the elevation over the horizontal distance: a level camera gives 0 and one
        // directly overhead gives 90.
        float pitch = (float) Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        out.push().translate(cx, CY, cz).rotateY(yaw).rotateX(-pitch);
        out.rectZ(QuadBuffer.Mode.TRANSLUCENT, Sprites.get("holo", "world_globe_halo"),
                -HALO, -HALO, HALO, HALO, 0f, 0f, 0f, 1f, 1f, 0xA0B8F0FF, QuadBuffer.FULL_BRIGHT, false);
        out.pop();
    }

    /** Full UV-sphere: SLICES longitudes x STACKS latitudes, one quad per cell. */
    private static void sphere(QuadBuffer out, QuadBuffer.Mode mode, TextureAtlasSprite sprite,
                               float r, int argb, int light) {
        // Each sphere adds 8 * 16 = 128 quads; phi runs from -PI/2 at j = 0 to +PI/2 at j =
        // STACKS, so the row at j = 0 touches one pole and gets v = 1.
        for (int j = 0; j < STACKS; j++) {
            double phi0 = Math.PI * j / STACKS - Math.PI / 2.0;
            double phi1 = Math.PI * (j + 1) / STACKS - Math.PI / 2.0;
            float vTop = 1f - (float) j / STACKS;
            float vBot = 1f - (float) (j + 1) / STACKS;
            for (int i = 0; i < SLICES; i++) {
                double the0 = 2 * Math.PI * i / SLICES;
                double the1 = 2 * Math.PI * (i + 1) / SLICES;
                float u0 = (float) i / SLICES;
                float u1 = (float) (i + 1) / SLICES;
                // In the rows touching a pole, cos(phi) is 0 for one edge, so two corners coincide
                // and the quad collapses to a triangle.
                out.quad(mode, sprite, new float[]{
                        p(r, phi0, the0, 0), p(r, phi0, the0, 1), p(r, phi0, the0, 2),
                        p(r, phi0, the1, 0), p(r, phi0, the1, 1), p(r, phi0, the1, 2),
                        p(r, phi1, the1, 0), p(r, phi1, the1, 1), p(r, phi1, the1, 2),
                        p(r, phi1, the0, 0), p(r, phi1, the0, 1), p(r, phi1, the0, 2)
                }, new float[]{u0, vTop, u1, vTop, u1, vBot, u0, vBot}, argb, light);
            }
        }
    }

    /**
     * c selects the x, y or z component; for example phi = 0 and the = PI/2 gives (0, 0, -r).
     */
    private static float p(float r, double phi, double the, int c) {
        return switch (c) {
            case 0 -> (float) (r * Math.cos(phi) * Math.cos(the));
            case 1 -> (float) (r * Math.sin(phi));
            default -> (float) (-r * Math.cos(phi) * Math.sin(the));
        };
    }
}
