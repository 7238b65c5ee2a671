package za.co.weldedor.nerodecor.content.block.gantry;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base for gantry blocks whose outline and collision shapes are a function of
 * their blockstate.
 *
 * <p>{@link #bakeShapes} computes and optimizes the shapes of every possible
 * state once; neighbour updates are routed through {@link #onNeighbourShape}.
 */
public abstract class ShapedBlock extends Block {
    /**
     * Start empty so that lookups before bakeShapes fall back to a full block instead of failing.
     */
    private Map<BlockState, VoxelShape> outlines = Map.of();
    private Map<BlockState, VoxelShape> collisions = Map.of();

    protected ShapedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The visual outline of a state, in block units via {@link ModelShapes}. */
    protected abstract VoxelShape shape(BlockState state);

    /** The collision shape; defaults to the outline. */
    protected VoxelShape collision(BlockState state) {
        return shape(state);
    }

    /** Rebuild the baked shape tables. Call at the end of the constructor. */
    protected final void bakeShapes() {
        // Identity maps suffice because block states are unique canonical instances.
        Map<BlockState, VoxelShape> outlineMap = new IdentityHashMap<>();
        Map<BlockState, VoxelShape> collisionMap = new IdentityHashMap<>();
        for (BlockState state : getStateDefinition().getPossibleStates()) {
            // Shapes are optimized once here, so shape() and collision() may build unions freely.
            outlineMap.put(state, shape(state).optimize());
            collisionMap.put(state, collision(state).optimize());
        }
        // Both tables are swapped in only after both are fully built.
        this.outlines = outlineMap;
        this.collisions = collisionMap;
    }

    /** Recompute connection state when a neighbour changes. */
    protected BlockState onNeighbourShape(BlockState state, LevelReader level, BlockPos pos, Direction direction,
            BlockPos neighbourPos, BlockState neighbourState) {
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState,
            RandomSource random) {
        // Routes every neighbour update to the subclass hook. Scheduled ticks and the random
        // source are not used.
        return onNeighbourShape(state, level, pos, direction, neighbourPos, neighbourState);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape s = outlines.get(state);
        // A state missing from the table is treated as a full cube.
        return s != null ? s : Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape s = collisions.get(state);
        return s != null ? s : Shapes.block();
    }
}
