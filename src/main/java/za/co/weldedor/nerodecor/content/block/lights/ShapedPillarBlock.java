/*
 * A pillar block whose shape is a square-section bar spanning the whole block along its AXIS; the
 * three possible shapes are built once in the constructor and one is picked per state.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.DecorPillarBlock;
import za.co.weldedor.nerodecor.content.fx.AmbientFx;

/** An axis block whose shape is a full-length box inset by {@code inset} on the sides across its axis. */
public class ShapedPillarBlock extends DecorPillarBlock {
    private final VoxelShape x, y, z;

    public ShapedPillarBlock(BlockBehaviour.Properties properties, AmbientFx fx, double inset) {
        super(properties, fx);
        double hi = 16 - inset;
        // Example: inset 4 gives hi = 12, so the Y shape spans x and z 4 to 12 and y 0 to 16; the
        // X and Z shapes are the same bar laid along those axes.
        x = Block.box(0, inset, inset, 16, hi, hi);
        y = Block.box(inset, 0, inset, hi, 16, hi);
        z = Block.box(inset, inset, 0, hi, hi, 16);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction.Axis axis = state.getValue(AXIS);
        return axis == Direction.Axis.X ? x : axis == Direction.Axis.Y ? y : z;
    }
}
