/*
 * A flat floor arrow that entities walk through, whose FACING state holds one of eight 45°
 * headings. Placement from player yaw, click cycling and structure rotation all go through
 * Heading.turn, which indexes the enum by ordinal with wraparound, so the order of the constants
 * defines clockwise. Mirroring reflects the ordinal with arithmetic instead.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.CollectionBlock;

/**
 * Floor print pointing the way. Right-click rotates the heading in 45°
 * steps, shift-right-click rotates it back.
 */
public class FloorArrowBlock extends CollectionBlock {

    public enum Heading implements StringRepresentable {
        NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** Rotate clockwise by the given number of 45° steps. */
        Heading turn(int steps) {
            Heading[] all = values();
            // floorMod keeps the index in 0..7 for negative or oversized steps: NORTH.turn(-1)
            // gives floorMod(-1, 8) = 7, which is NORTH_WEST.
            return all[Math.floorMod(ordinal() + steps, all.length)];
        }
    }

    public static final EnumProperty<Heading> FACING = EnumProperty.create("facing", Heading.class);
    /**
     * A one-pixel-high slab over the whole footprint; collision is empty, so entities pass over
     * it.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public FloorArrowBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Heading.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape shapeOf(BlockState state) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // 45° yaw buckets, 0 = North like the Heading ordinals.
        int step = Mth.floor((context.getRotation() + 180f) / 45f + 0.5f);
        // Yaw 0 gives floor(180 / 45 + 0.5) = 4, SOUTH, and yaw -90 gives 2, EAST, so the arrow
        // points where the player looks. Yaw -180 and 180 give 0 and 8, and turn's wraparound
        // makes both NORTH.
        return defaultBlockState().setValue(FACING, Heading.NORTH.turn(step));
    }

    @Override
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        return state.setValue(FACING, state.getValue(FACING).turn(player.isShiftKeyDown() ? -1 : 1));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Each quarter turn is two 45° steps. The switch covers every Rotation constant, so it
        // needs no default.
        int turns = switch (rotation) {
            case NONE -> 0;
            case CLOCKWISE_90 -> 2;
            case CLOCKWISE_180 -> 4;
            case COUNTERCLOCKWISE_90 -> 6;
        };
        return state.setValue(FACING, state.getValue(FACING).turn(turns));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        Heading h = state.getValue(FACING);
        return switch (mirror) {
            // FRONT_BACK swaps east and west: heading k maps to -k mod 8, so EAST (2) becomes WEST
            // (6) and NORTH_EAST (1) becomes NORTH_WEST (7), while NORTH and SOUTH stay put.
            case FRONT_BACK -> state.setValue(FACING, Heading.NORTH.turn(-h.ordinal()));
            // LEFT_RIGHT swaps north and south: k maps to 4 - k, so NORTH (0) becomes SOUTH (4)
            // and NORTH_EAST (1) becomes SOUTH_EAST (3), while EAST (2) and WEST (-2, which wraps
            // to 6) stay.
            case LEFT_RIGHT -> state.setValue(FACING, Heading.NORTH.turn(4 - h.ordinal()));
            default -> state;
        };
    }
}
