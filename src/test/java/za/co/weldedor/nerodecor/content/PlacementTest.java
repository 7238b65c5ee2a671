/*
 * Tests how the mod's blocks take their state on placement: facing from where the player looks,
 * halves, mounts and axes from the clicked face and height, multi-cell pieces growing their other
 * parts, and colour from the stack. Every placement goes through ContentWorld.place, which clicks
 * a face's centre unless placeAt gives a height, and empties the hand afterwards. Failed
 * placements are checked to return FAIL and to leave the clicked cell empty, so a multi-cell piece
 * is never half built. Yaw and pitch set with look stay in force for later placements in the same
 * test.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;

import za.co.weldedor.nerodecor.content.block.DecorPillarBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BlastDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.PortholeBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.PressureTrapdoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.ShutterBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.SlidingDoorBlock;
import za.co.weldedor.nerodecor.content.block.command.ChairFacing;
import za.co.weldedor.nerodecor.content.block.command.OperatorChairBlock;
import za.co.weldedor.nerodecor.content.block.conduits.CableTrayBlock;
import za.co.weldedor.nerodecor.content.block.lab.CrewBunkBlock;
import za.co.weldedor.nerodecor.registry.ModDataComponents;

class PlacementTest {
    @TempDir
    Path dir;

    /**
     * Shared stone state, used for walls and for blockers in the cells a second part needs.
     */
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @Test
    void doorsFaceThePlayerAndGrowTheirOtherParts() {
        ContentWorld w = new ContentWorld(dir).look(180, 0); // looking north
        Block sliding = block("sliding_door");
        // Two leaves go into neighbouring cells, the second one east of the first.
        w.place(sliding, new BlockPos(0, 0, 0), Direction.UP);
        w.place(sliding, new BlockPos(1, 0, 0), Direction.UP);
        BlockState first = w.at(new BlockPos(0, 1, 0));
        assertEquals(Direction.NORTH, first.getValue(SlidingDoorBlock.FACING));
        assertEquals(DoorHingeSide.LEFT, first.getValue(SlidingDoorBlock.HINGE));
        // Beside a left-hung leaf the second takes the other jamb, making a pair.
        assertEquals(DoorHingeSide.RIGHT, w.at(new BlockPos(1, 1, 0)).getValue(SlidingDoorBlock.HINGE));
        // The upper half grows by itself in the cell above the second leaf.
        assertEquals(DoubleBlockHalf.UPPER, w.at(new BlockPos(1, 2, 0)).getValue(SlidingDoorBlock.HALF));

        Block blast = block("blast_door");
        w.place(blast, new BlockPos(0, 0, 4), Direction.UP);
        // The clicked cell is the bottom middle; the slab faces the player and rises two blocks.
        BlockPos centre = new BlockPos(0, 2, 4);
        // Each of the nine cells must hold its own part index and face south, and only the CENTRE
        // part carries the animation block entity.
        for (int part = 0; part < 9; part++) {
            BlockPos p = BlastDoorBlock.partPos(centre, Direction.SOUTH, part);
            assertEquals(part, w.at(p).getValue(BhcProperties.PART));
            assertEquals(Direction.SOUTH, w.at(p).getValue(BhcProperties.FACING));
            assertEquals(part == BlastDoorBlock.CENTRE, w.level.getBlockEntity(p) instanceof DoorAnimBlockEntity);
        }
        // Part 0 is the top-left seen from the front: west of a south-facing door.
        assertEquals(0, w.at(new BlockPos(-1, 3, 4)).getValue(BhcProperties.PART));
    }

    @Test
    void clickedFaceAndHeightPickMountsHalvesAndAxes() {
        ContentWorld w = new ContentWorld(dir).look(0, 0); // looking south
        BlockPos wall = new BlockPos(0, 1, 0);
        w.level.setBlock(wall, STONE, Block.UPDATE_ALL);
        Block trapdoor = block("pressure_trapdoor");
        // Clicking the wall's east face at 0.8 of its height, in the upper part of the face, gives
        // a top-half trapdoor facing away from the wall.
        w.placeAt(trapdoor, wall, Direction.EAST, 0.8);
        BlockState high = w.at(new BlockPos(1, 1, 0));
        assertEquals(Half.TOP, high.getValue(PressureTrapdoorBlock.HALF));
        assertEquals(Direction.EAST, high.getValue(BhcProperties.FACING));
        // On the floor it is a bottom half; facing north while the player looks south, so it faces
        // the player.
        w.place(trapdoor, new BlockPos(3, 0, 0), Direction.UP);
        BlockState floor = w.at(new BlockPos(3, 1, 0));
        assertEquals(Half.BOTTOM, floor.getValue(PressureTrapdoorBlock.HALF));
        assertEquals(Direction.NORTH, floor.getValue(BhcProperties.FACING));

        Block hatch = block("iris_hatch");
        // Hung on the wall's west face, the hatch's FACE points east, back at the wall it sits on.
        w.place(hatch, wall, Direction.WEST);
        assertEquals(Direction.EAST, w.at(new BlockPos(-1, 1, 0)).getValue(BhcProperties.FACE));

        Block porthole = block("porthole");
        // Porthole and pillar take their axis from the clicked face: the top face gives Y, the
        // south face gives Z.
        w.place(porthole, wall, Direction.UP);
        assertEquals(Direction.Axis.Y, w.at(new BlockPos(0, 2, 0)).getValue(PortholeBlock.AXIS));
        Block pillar = block("ancient_pillar");
        w.place(pillar, wall, Direction.SOUTH);
        assertEquals(Direction.Axis.Z, w.at(new BlockPos(0, 1, 1)).getValue(DecorPillarBlock.AXIS));

        // A tray hugs the wall it was put on and runs the way the player looks, here down the wall.
        Block tray = block("cable_tray");
        // Pitch 60 looks down; on the wall's north face the tray's FACE points south at the wall
        // and its run follows that downward look as axis Y.
        w.look(0, 60).place(tray, wall, Direction.NORTH);
        BlockState onWall = w.at(new BlockPos(0, 1, -1));
        assertEquals(Direction.SOUTH, onWall.getValue(CableTrayBlock.FACE));
        assertEquals(Direction.Axis.Y, onWall.getValue(BlockStateProperties.AXIS));
    }

    @Test
    void lookPicksFacingAndAxisAndAShutterFollowsTheStackBelow() {
        ContentWorld w = new ContentWorld(dir).look(45, 0); // between south and west
        w.place(block("operator_chair"), new BlockPos(0, 0, 0), Direction.UP);
        // Yaw 45 looks between south and west, so the chair takes the opposite diagonal,
        // NORTH_EAST.
        assertEquals(ChairFacing.NORTH_EAST, w.at(new BlockPos(0, 1, 0)).getValue(OperatorChairBlock.FACING));

        Block shutter = block("shutter");
        BlockPos bottom = new BlockPos(2, 1, 0);
        // The first shutter sits on the floor at y 1; the second is placed on top of it, and
        // facing north gives axis X.
        w.look(180, 0).place(shutter, bottom.below(), Direction.UP);
        w.place(shutter, bottom, Direction.UP);
        assertEquals(Direction.Axis.X, w.at(bottom).getValue(ShutterBlock.AXIS));
        // Stacking links the pair both ways: the bottom up and the one above it down.
        assertTrue(w.at(bottom).getValue(BhcProperties.POS_LINK));
        assertTrue(w.at(bottom.above()).getValue(BhcProperties.NEG_LINK));
        // The stack is opened before a third shutter is added; the new top cell must come out
        // already open.
        w.use(bottom);
        w.place(shutter, bottom.above(), Direction.UP);
        assertTrue(w.at(bottom.above(2)).getValue(ShutterBlock.OPEN));
    }

    @Test
    void piecesWithASecondPartNeedRoomForIt() {
        // Looking east, the bunk's foot goes in the clicked cell and its head one block east.
        ContentWorld w = new ContentWorld(dir).look(-90, 0); // looking east
        Block bunk = block("crew_bunk");
        w.place(bunk, new BlockPos(0, 0, 0), Direction.UP);
        assertEquals(Direction.EAST, w.at(new BlockPos(0, 1, 0)).getValue(CrewBunkBlock.FACING));
        assertEquals(BedPart.HEAD, w.at(new BlockPos(1, 1, 0)).getValue(CrewBunkBlock.PART));
        // Either half broken takes the other.
        w.level.destroyBlock(new BlockPos(1, 1, 0), false, null, 512);
        assertTrue(w.at(new BlockPos(0, 1, 0)).isAir());

        // Stone where the bunk's head would go makes its placement fail.
        w.level.setBlock(new BlockPos(1, 1, 3), STONE, Block.UPDATE_ALL);
        assertEquals(InteractionResult.FAIL, w.place(bunk, new BlockPos(0, 0, 3), Direction.UP));
        // Stone at y 2 takes the sliding door's upper-half cell.
        w.level.setBlock(new BlockPos(3, 2, 0), STONE, Block.UPDATE_ALL);
        Block sliding = block("sliding_door");
        assertEquals(InteractionResult.FAIL, w.place(sliding, new BlockPos(3, 0, 0), Direction.UP));
        Block blast = block("blast_door");
        // Stone in the top row of the space the nine-part door would fill makes it fail.
        w.level.setBlock(new BlockPos(0, 3, -3), STONE, Block.UPDATE_ALL);
        assertEquals(InteractionResult.FAIL, w.place(blast, new BlockPos(0, 0, -4), Direction.UP));
        // None of the three failed placements left anything in the clicked cell.
        assertTrue(w.at(new BlockPos(0, 1, 3)).isAir() && w.at(new BlockPos(3, 1, 0)).isAir()
                && w.at(new BlockPos(0, 1, -4)).isAir());
    }

    @Test
    void aPaintedStackPlacesItsColour() {
        ContentWorld w = new ContentWorld(dir);
        Block hull = block("hull_nero_alloy");
        ItemStack painted = new ItemStack(hull);
        // The COLOR component on the stack carries over to the placed block's COLOR property.
        ModDataComponents.COLOR.set(painted, DecorColor.RED);
        w.place(painted, new BlockPos(0, 0, 0), Direction.UP);
        // A stack without the component places NATURAL.
        w.place(hull, new BlockPos(1, 0, 0), Direction.UP);
        assertEquals(DecorColor.RED, w.at(new BlockPos(0, 1, 0)).getValue(DecorProperties.COLOR));
        assertEquals(DecorColor.NATURAL, w.at(new BlockPos(1, 1, 0)).getValue(DecorProperties.COLOR));
    }
}
