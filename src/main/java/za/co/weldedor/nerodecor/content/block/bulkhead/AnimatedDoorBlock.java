package za.co.weldedor.nerodecor.content.block.bulkhead;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base of the animated multi-block doors. The door's members share the
 * {@link #OPEN} flag; the {@link #controller} member owns the
 * {@link DoorAnimBlockEntity} that tracks the animation. Opening sets the flag
 * on every member at once; closing clears it only after {@link #duration()}
 * ticks, once the closing animation has finished.
 */
public abstract class AnimatedDoorBlock extends BhcBlock implements EntityBlock {
    /** Shared shut/open flag across a door's members. */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * Supplier rather than the type itself, so the block can be built before the entity type is
     * registered; it is resolved only when an entity is created.
     */
    private final Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> type;
    /**
     * Ticks of one open or close animation; the close tick is scheduled this far ahead and the
     * remaining time is measured against it.
     */
    private final int duration;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    protected AnimatedDoorBlock(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<DoorAnimBlockEntity>> type, int duration, SoundEvent openSound, SoundEvent closeSound) {
        super(properties);
        this.type = type;
        this.duration = duration;
        this.openSound = openSound;
        this.closeSound = closeSound;
    }

    public int duration() {
        return duration;
    }

    /** Every member of the door, for toggling and power-summing. */
    protected abstract List<BlockPos> members(BlockGetter level, BlockPos pos, BlockState state);

    /** The one member that owns the {@link DoorAnimBlockEntity}. */
    protected abstract BlockPos controller(BlockPos pos, BlockState state);

    /** Whether {@code state} carries the animation entity. */
    protected boolean hasEntity(BlockState state) {
        return true;
    }

    /** Hook run after {@link #toggle} has actually moved the door. */
    protected void afterToggle(Level level, BlockPos pos, BlockState state, boolean open) {
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the member that hasEntity accepts gets an animation entity; every other member
        // returns null and has no block entity.
        return hasEntity(state) ? new DoorAnimBlockEntity(this.type.get(), pos, state) : null;
    }

    /** Right-click toggles the door. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server moves the door; the client still reports SUCCESS so the hand swing shows
        // without a second toggle.
        if (!level.isClientSide()) {
            toggle(level, pos, state, !state.getValue(OPEN));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onNeighbourChanged(BlockState state, Level level, BlockPos pos) {
        // Redstone is summed over all members, so a signal on any one of them drives the whole
        // door.
        if (level.isClientSide()) {
            return;
        }
        List<BlockPos> members = members(level, pos, state);
        boolean powered = powered(level, members.toArray(new BlockPos[0]));
        // Acts only when the summed power differs from the last value stored on the controller.
        // Repeated neighbour updates with the same signal leave a right-click toggle alone.
        if (level.getBlockEntity(controller(pos, state)) instanceof DoorAnimBlockEntity be && be.powered() != powered) {
            be.setPowered(powered);
            // Toggles when either the OPEN flag or the animation direction disagrees with the
            // power, e.g. powered while still mid-close with OPEN true.
            if (powered != state.getValue(OPEN) || powered != be.opening()) {
                toggle(level, pos, state, powered);
            }
        }
    }

    /**
     * Animate the door; if it actually moved, run {@link #afterToggle}. Used by
     * both right-click and redstone.
     */
    public void toggle(Level level, BlockPos pos, BlockState state, boolean open) {
        if (toggleSelf(level, pos, state, open)) {
            afterToggle(level, pos, state, open);
        }
    }

    /**
     * Update the members' OPEN flag and start the animation, without running
     * {@link #afterToggle}. Returns true (and plays the sound) only when the
     * door actually moved; a request for the state it is already in returns
     * false.
     */
    protected boolean toggleSelf(Level level, BlockPos pos, BlockState state, boolean open) {
        BlockPos ctrl = controller(pos, state);
        // Without the controller's entity, such as a half-built door, nothing moves and
        // afterToggle does not run.
        if (!(level.getBlockEntity(ctrl) instanceof DoorAnimBlockEntity be)) {
            return false;
        }
        // Both the animation direction and the flag must already match before the request counts
        // as a no-op. A close still animating has OPEN true but opening false, so an open request
        // during it is honoured.
        if (be.opening() == open && state.getValue(OPEN) == open) {
            return false;
        }
        List<BlockPos> members = members(level, pos, state);
        if (open) {
            // Opening sets the flag on every member right away.
            for (BlockPos m : members) {
                BlockState s = level.getBlockState(m);
                if (s.is(this) && !s.getValue(OPEN)) {
                    // UPDATE_CLIENTS only, so setting OPEN does not fire neighbour updates that
                    // would feed back into onNeighbourChanged.
                    level.setBlock(m, s.setValue(OPEN, true), Block.UPDATE_CLIENTS);
                }
            }
        } else {
            // Closing clears the flag once the animation has run (see tick).
            level.scheduleTick(ctrl, this, this.duration);
        }
        // Runs for both directions. Only members that carry a DoorAnimBlockEntity are started; in
        // the blast door that is just the centre.
        for (BlockPos m : members) {
            if (level.getBlockEntity(m) instanceof DoorAnimBlockEntity mbe) {
                mbe.start(open);
            }
        }
        level.playSound(null, ctrl, open ? this.openSound : this.closeSound,
                SoundSource.BLOCKS, 1f, 0.9f + level.getRandom().nextFloat() * 0.1f);
        return true;
    }

    /** Finishes a close: reschedules while the animation still runs, then clears OPEN on every member. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Stops when the door has already shut, has no entity here, or was reopened before the
        // close finished; a reopen cancels the pending clear.
        if (!state.getValue(OPEN) || !(level.getBlockEntity(pos) instanceof DoorAnimBlockEntity be) || be.opening()) {
            return;
        }
        // Worked through: a close started at tick 1000 with a duration of 30 that ticks at 1020
        // reschedules for 10 more ticks. This covers a close restarted after the first tick was
        // scheduled.
        long left = be.animStart() + this.duration - level.getGameTime();
        if (left > 0) {
            level.scheduleTick(pos, this, (int) left);
            return;
        }
        for (BlockPos m : members(level, pos, state)) {
            BlockState s = level.getBlockState(m);
            if (s.is(this) && s.getValue(OPEN)) {
                level.setBlock(m, s.setValue(OPEN, false), Block.UPDATE_CLIENTS);
            }
        }
    }
}
