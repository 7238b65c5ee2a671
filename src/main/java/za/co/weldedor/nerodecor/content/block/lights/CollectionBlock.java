/*
 * Maps each state to a cached shape, passes neighbour updates to a refresh hook, and on an
 * empty-hand use switches to whatever state cycled returns. Subclasses override shapeOf, refresh
 * and cycled. getShape builds the whole cache on its first call from every possible state of the
 * block.
 */
package za.co.weldedor.nerodecor.content.block.lights;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Light-collection blocks: per-state shapes baked lazily from {@link #shapeOf}
 * via {@link ModelShapes}. Optional contextual {@link #refresh} updates and
 * secondary cycling from one base — the default leaves both disabled.
 */
public class CollectionBlock extends Block {
    /**
     * Built on first getShape rather than in the constructor, because subclasses such as
     * FaceMountedBlock set the fields that shapeOf reads only after super returns. volatile makes
     * the finished map visible to other threads. Two threads that both see null each build a map,
     * and the last write stays.
     */
    private volatile Map<BlockState, VoxelShape> shapes;

    public CollectionBlock(Properties properties) {
        super(properties);
    }

    /** Geometry of one state. */
    protected VoxelShape shapeOf(BlockState state) {
        return Shapes.block();
    }

    /** Neighbour refresh; the base block keeps no contextual links. */
    protected BlockState refresh(BlockState state, LevelReader level, BlockPos pos, Direction dir, BlockState neighbour) {
        return state;
    }

    /** Secondary cycle next state; null = no cycle. */
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        return null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        var map = shapes;
        if (map == null) {
            map = ModelShapes.cache(getStateDefinition().getPossibleStates(), this::shapeOf);
            shapes = map;
        }
        var shape = map.get(state);
        // A state missing from the map falls back to a full cube.
        return shape == null ? Shapes.block() : shape;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Every neighbour change goes through refresh, which by default returns the state
        // unchanged.
        return refresh(state, level, pos, directionToNeighbour, neighbourState);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Holding any item in the main hand skips cycling entirely.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        var next = cycled(state, player);
        if (next == null) return InteractionResult.PASS;
        // Only the server writes the new state, using UPDATE_ALL to notify neighbours and send it
        // to clients; the client still reports SUCCESS.
        if (!level.isClientSide()) level.setBlock(pos, next, Block.UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }
}
