/*
 * Gives the stool a fixed shape. Using it with an empty main hand asks SeatEntity.sit to seat the
 * player at SEAT_Y, and any other use is passed on.
 */
package za.co.weldedor.nerodecor.content.block.lab;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

import za.co.weldedor.nerodecor.content.block.gantry.ModelShapes;
import za.co.weldedor.nerodecor.content.block.gantry.ShapedBlock;
import za.co.weldedor.nerodecor.content.entity.SeatEntity;

/**
 * A stool the player can sit on with an empty main hand.
 */
public class LabStoolBlock extends ShapedBlock {

    /** Seat height above the block's base. */
    public static final double SEAT_Y = 0.6875;

    /**
     * Seat pad at y 8 to 11, whose top at 11/16 matches SEAT_Y of 0.6875, resting on a 4-wide post
     * and a 1-high foot plate.
     */
    private static final VoxelShape SHAPE = ModelShapes.or(
            ModelShapes.box(3, 8, 3, 13, 11, 13),
            ModelShapes.box(6, 0, 6, 10, 8, 10),
            ModelShapes.box(4, 0, 4, 12, 1, 12));

    public LabStoolBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Called after super, with the static SHAPE already set, since shape() returns it for
        // every state.
        bakeShapes();
    }

    @Override
    protected VoxelShape shape(BlockState state) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Returning PASS while the main hand holds something lets the held item's own use run
        // instead of the player sitting.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        // A false from SeatEntity.sit also gives PASS, so a sit that did not happen is not counted
        // as handled.
        return SeatEntity.sit(level, pos, player, SEAT_Y)
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

}
