/*
 * Keeps a facing and an open flag for each cabinet, and flips the flag on use. shape() picks the
 * open or closed north shape and rotates it to the current facing. Placement only sets the facing,
 * toward the placer. Use changes OPEN on the server and plays whichever of the two constructor
 * sounds matches the new value. rotate and mirror only touch the facing, so OPEN is kept when a
 * structure is transformed.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;

/**
 * A lab cabinet whose door opens and closes on use, stored in the
 * HORIZONTAL_FACING + OPEN blockstate pair. Shapes are given for a
 * north-facing block and rotated to the facing.
 */
public class CabinetBlock extends ShapedBlock {

    /**
     * North-facing shape used while OPEN is false; openNorth is the one used while it is true.
     */
    private final VoxelShape closedNorth;
    private final VoxelShape openNorth;
    /**
     * useWithoutItem picks one of these two by the new OPEN value: openSound after opening,
     * closeSound after closing.
     */
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    public CabinetBlock(BlockBehaviour.Properties properties, VoxelShape closedNorth, VoxelShape openNorth,
                        SoundEvent openSound, SoundEvent closeSound) {
        super(properties);
        this.closedNorth = closedNorth;
        this.openNorth = openNorth;
        this.openSound = openSound;
        this.closeSound = closeSound;
        // Default state faces north and is closed, and getStateForPlacement only overrides the
        // facing, so a newly placed cabinet is always closed.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH)
                .setValue(BlockStateProperties.OPEN, false));
        // Runs after all four fields are assigned; shape() reads closedNorth and openNorth, which
        // are still null before that point.
        bakeShapes();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN);
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        // Example: an open cabinet facing east takes openNorth and rotates it by
        // ModelShapes.yRot(EAST), with 0 as the other rotation argument.
        boolean open = state.getValue(BlockStateProperties.OPEN);
        return ModelShapes.rotate(
                open ? openNorth : closedNorth,
                0,
                ModelShapes.yRot(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer is looking, so the opposite turns the front
        // toward them; a player looking south gets a north-facing cabinet.
        return this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only the server writes the new state and plays the sound, while both sides return
        // SUCCESS so the use counts as handled.
        if (!level.isClientSide()) {
            boolean open = !state.getValue(BlockStateProperties.OPEN);
            level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), Block.UPDATE_ALL);
            // A null player makes the sound reach every nearby player, including the one who used
            // the cabinet.
            level.playSound(null, pos, open ? openSound : closeSound, SoundSource.BLOCKS, 0.7f, 1.0f);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror is turned into the rotation that takes the facing to its mirror image, and
        // rotate then applies it.
        return state.rotate(mirror.getRotation(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

}
