package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour base for the Stellar Bulkhead blocks.
 *
 * <p>Caches state-aware shapes per state and gives subclasses simple hooks for
 * neighbour links, neighbour changes and removal, plus the redstone and
 * clearing helpers the multiblock pieces share.</p>
 */
public abstract class BhcBlock extends Block {
    protected BhcBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * ConcurrentHashMap because shape queries can arrive from more than one thread. Each cache is
     * per block instance and keyed by the full state.
     */
    private final Map<BlockState, VoxelShape> shapes = new ConcurrentHashMap<>();
    private final Map<BlockState, VoxelShape> collisions = new ConcurrentHashMap<>();

    /** State-aware shape, computed once per state and cached. Override this, not {@link #getShape}. */
    protected VoxelShape computeShape(BlockState state) {
        return Shapes.block();
    }

    /** Override when the collision box differs from the visual one. */
    protected VoxelShape computeCollision(BlockState state) {
        // The default collision box reuses the visual cache, so both always agree unless a
        // subclass overrides this.
        return shape(state);
    }

    /** The cached state-aware shape. */
    protected final VoxelShape shape(BlockState state) {
        return this.shapes.computeIfAbsent(state, this::computeShape);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision shapes have their own cache, separate from the visual shapes, so an overriding
        // computeCollision is computed once per state as well.
        return this.collisions.computeIfAbsent(state, this::computeCollision);
    }

    /** Hook called from {@link #updateShape}; returns the state unchanged by default. */
    protected BlockState updateLinks(BlockState state, LevelReader level, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState) {
        return state;
    }

    /** Hook called from {@link #neighborChanged}. */
    protected void onNeighbourChanged(BlockState state, Level level, BlockPos pos) {
    }

    /** Hook called from {@link #affectNeighborsAfterRemoval}. */
    protected void onRemovedFromWorld(BlockState state, Level level, BlockPos pos) {
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return updateLinks(state, level, pos, direction, neighbourPos, neighbourState);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        onNeighbourChanged(state, level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Super runs first, then the hook, so vanilla neighbour handling is done before subclasses
        // clear linked pieces.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        onRemovedFromWorld(state, level, pos);
    }

    /** Any of {@code positions} carrying a redstone signal. */
    protected static boolean powered(Level level, BlockPos... positions) {
        for (BlockPos p : positions) {
            // hasNeighborSignal counts power arriving from any side of each position, not only
            // power on the block itself.
            if (level.hasNeighborSignal(p)) {
                return true;
            }
        }
        return false;
    }

    /** Clear {@code pos} only if it still holds {@code expected} — never a foreign block. */
    protected static void clearSilently(Level level, BlockPos pos, Block expected) {
        if (level.getBlockState(pos).is(expected)) {
            // UPDATE_SUPPRESS_DROPS prevents each cleared piece from dropping its own item; only
            // the block actually broken drops. Clearing fires removal on that cell too, and the
            // is(expected) check stops repeated clears.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL | UPDATE_SUPPRESS_DROPS);
        }
    }
}
