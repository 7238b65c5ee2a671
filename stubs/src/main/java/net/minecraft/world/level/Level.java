// Stand-in for Minecraft's Level: stores block states, block entities and entities; setBlock tells the old
// block of its removal, the neighbours of the change (neighborChanged) and lets them adapt (updateShape);
// drops a broken block's item; schedules block ticks; answers redstone signal; keeps game and day time. ServerLevel#tick runs them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
    /**
     * Overworld heights, used here for every dimension; in the game the nether and the end run
     * from 0 to 256.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /**
     * This is seeded with 0, so every level draws the same numbers; the game's level random is
     * unseeded.
     */
    private final RandomSource random = RandomSource.create(0);
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Block ticks waiting for their game time, earliest (then first scheduled) first. */
    protected final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private long tickOrder;
    protected long gameTime;
    protected long dayTime;
    /** Every sound played, as "sound at x, y, z", for a host or a test to read. */
    public final List<String> sounds = new ArrayList<>();

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /** The server running this level; null on a client or a level built without one. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() >= MAX_Y;
    }

    /** Every column is loaded; only positions outside the build height are not. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air, where the game gives void air.
        BlockState state = blocks.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The block entities in the level, in the order they were added. */
    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    /** Positions of every non-air block. */
    public List<BlockPos> blockPositions() {
        return blocks.keySet().stream().map(BlockPos::of).toList();
    }

    /** The 16-wide column holding chunk coordinates x, z. */
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Puts {@code state} at {@code pos}. When the block (not just its state) changes, the old block entity is
     * told (preRemoveSideEffects) and dropped and the old block's affectNeighborsAfterRemoval runs. A block
     * entity is made for a new entity block. Then, as {@code flags} ask: clients are sent the block
     * (sendBlockUpdated), the six neighbours get neighborChanged (UPDATE_NEIGHBORS), and unless
     * UPDATE_KNOWN_SHAPE each neighbour's updateShape runs, a neighbour turning to air being destroyed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
        boolean blockChanged = !old.is(state.getBlock());
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockEntity be = blockEntities.get(pos);
        if (be != null && (blockChanged || !state.hasBlockEntity())) {
            if (!clientSide) {
                be.preRemoveSideEffects(pos, old);
            }
            removeBlockEntity(pos);
        } else if (be != null) {
            be.setBlockState(state);
        }
        if (blockChanged && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        // The new state's onPlace never runs here, unlike the game, which calls it on the server.
        if (state.hasBlockEntity() && getBlockState(pos) == state && getBlockEntity(pos) == null) {
            BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        if (getBlockState(pos) != state) {
            return true;
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int shapeFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(this, this, n, d.getOpposite(), pos, state, random);
                if (updated != ns) {
                    if (updated.isAir()) {
                        destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    } else {
                        setBlock(n, updated, shapeFlags, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }

    /** Tells the six neighbours of {@code pos} that {@code changed} changed there. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        // Neighbours are told at once, in Direction's order; the game queues these updates and
        // goes west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, changed, null, false);
        }
    }

    /** Replaces the block with air; with {@code drop}, a server level first drops the block's item. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop && !clientSide) {
            dropResources(state, pos);
        }
        // This always leaves air; the game leaves the block's fluid, so a waterlogged block turns
        // to water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Removes the block as {@code player} breaking it would: dropping its item unless in creative mode. */
    public boolean playerDestroyBlock(Player player, BlockPos pos) {
        return destroyBlock(pos, !player.hasInfiniteMaterials(), player, 512);
    }

    /**
     * The block's item, carrying its block entity's implicit components, as an item entity at the block's
     * centre (the stand-in's loot: one of the block's own item, none for a block without one).
     */
    private void dropResources(BlockState state, BlockPos pos) {
        ItemStack stack = new ItemStack(state.getBlock().asItem());
        BlockEntity be = getBlockEntity(pos);
        if (be != null) {
            stack.applyComponents(be.collectComponents());
        }
        if (!stack.isEmpty()) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /** The block at pos was changed; a server tells watching clients. Nothing to send here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        if (clientSide) {
            return;
        }
        BlockPos at = pos.immutable();
        for (ScheduledTick t : scheduledTicks) {
            if (t.pos.equals(at) && t.block == block) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(at, block, gameTime + delay, tickOrder++));
    }

    /** Signal the block at {@code pos} sends out toward {@code direction}'s opposite side (asked from pos - direction). */
    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own signal counts; the game also counts direct signal reaching a
        // conductor block.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** Whether any of the six neighbours powers {@code pos}. */
    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /** The strongest signal reaching {@code pos} from its neighbours (0..15). */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) {
            best = Math.max(best, getSignal(pos.relative(d), d));
        }
        return best;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound + " at " + pos.toShortString());
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /** Live entities of the class whose position lies in the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        // This tests the entity's position only; the game takes every entity whose bounding box
        // meets the box.
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> !e.isRemoved() && box.contains(e.getX(), e.getY(), e.getZ()) && filter.test(e)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /**
     * A player's right click on a block, in the game's order: the block's useItemOn with the held item (skipped
     * when the player sneaks holding something), then, when that passes on to the empty hand and this is the
     * main hand, the block's useWithoutItem, then the held item's useOn. The first result that is not a pass is
     * returned.
     */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = getBlockState(pos);
        ItemStack stack = player.getItemInHand(hand);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult r = state.useItemOn(stack, this, player, hand, hit);
            if (r.consumesAction()) {
                return r;
            }
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(this, player, hit);
                if (r.consumesAction()) {
                    return r;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** A block tick due at game time {@code due}. */
    protected record ScheduledTick(BlockPos pos, Block block, long due, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(order, o.order);
        }
    }
}
