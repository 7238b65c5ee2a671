/*
 * Gives a connected glow pane a thin upright post with a spoke toward each joined side. The shapes
 * are built once for every state when the block is created and looked up on each shape query.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.ConnectedGlowBlock;
import za.co.weldedor.nerodecor.content.fx.AmbientFx;

public class LightPaneBlock extends ConnectedGlowBlock {
    /**
     * Identity keys are enough because each BlockState is a single shared instance per property
     * combination.
     */
    private final java.util.Map<BlockState, VoxelShape> shapes = new java.util.IdentityHashMap<>();

    public LightPaneBlock(Properties properties) {
        super(properties, AmbientFx.NONE, false);
        // Central post plus an extra spoke per link arm, cached per state.
        for (BlockState s : getStateDefinition().getPossibleStates()) {
            VoxelShape out = Block.box(7, 0, 7, 9, 16, 9);
            // Each spoke overlaps the 7 to 9 post, so with NORTH and EAST set the union is one
            // continuous L-shaped piece.
            if (s.getValue(NORTH)) out = Shapes.or(out, Block.box(7, 0, 0, 9, 16, 9));
            if (s.getValue(SOUTH)) out = Shapes.or(out, Block.box(7, 0, 7, 9, 16, 16));
            if (s.getValue(WEST)) out = Shapes.or(out, Block.box(0, 0, 7, 9, 16, 9));
            if (s.getValue(EAST)) out = Shapes.or(out, Block.box(7, 0, 7, 16, 16, 9));
            shapes.put(s, out);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape s = shapes.get(state);
        // Any state not found in the map gets a full cube.
        return s == null ? Shapes.block() : s;
    }
}
