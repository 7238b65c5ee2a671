package za.co.weldedor.nerodecor.chroma.client;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import za.co.weldedor.nerodecor.client.render.bhc.BhcRenderer;
import za.co.weldedor.nerodecor.client.render.bhc.QuadBuffer;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;

/**
 * Draws the recolored-block quads of a {@link ChromaHubBlockEntity} via the shared
 * {@link BhcRenderer}, building them through {@link ChromaAnimationClient}.
 */
public class ChromaHubLayerRenderer extends BhcRenderer<ChromaHubBlockEntity> {
    /**
     * Passed to BhcRenderer via reach(). How it is used depends on that base class.
     */
    private static final double REACH = 32.0;

    public ChromaHubLayerRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    protected void build(ChromaHubBlockEntity be, float partialTick, QuadBuffer out, int light) {
        // Quads come from the hub's position alone. partialTick and light are not used here.
        ChromaAnimationClient.build(be.getBlockPos(), out);
    }

    /** A hub's recolor layer can cover blocks well away from the hub's own position, so the
        view distance is widened to 96 blocks. */
    @Override
    protected int viewDistance() {
        return 96;
    }

    @Override
    protected double reach() {
        return REACH;
    }

    /** Always render, even when the hub block itself is off-screen, since its layer can extend
        well beyond it. */
    public boolean shouldRenderOffScreen() {
        return true;
    }
}
