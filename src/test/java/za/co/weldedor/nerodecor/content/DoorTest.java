/*
 * Tests the mod's animated doors in a fresh ContentWorld per test: each test places one door kind,
 * drives it through the shared opensAndClosesByUseAndRedstone routine, then breaks one member and
 * checks which other cells go with it. The routine reads OPEN from every member and compares the
 * result with a list of identical values, so a single member out of step fails the check. Its
 * timing rests on each block's DURATION: opening shows at once, while closing lands exactly
 * DURATION ticks after the close starts.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import za.co.weldedor.nerodecor.content.block.bulkhead.AnimatedDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.BlastDoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.PressureTrapdoorBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.ShutterBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.SlidingDoorBlock;

class DoorTest {
    @TempDir
    Path dir;

    /**
     * Reads OPEN from each listed cell in list order; a cell that has turned to air lacks the
     * property, so getValue throws and the test fails there.
     */
    private static List<Boolean> open(ContentWorld w, List<BlockPos> members) {
        return members.stream().map(p -> w.at(p).getValue(AnimatedDoorBlock.OPEN)).toList();
    }

    /**
     * n copies of value, the expected shape for open() when every member must agree.
     */
    private static List<Boolean> all(int n, boolean value) {
        return IntStream.range(0, n).mapToObj(i -> value).toList();
    }

    /** Use opens at once and closes when the close animation ends; a redstone signal does the same. */
    private static void opensAndClosesByUseAndRedstone(ContentWorld w, List<BlockPos> members, BlockPos clicked,
                                                       BlockPos power, int duration) {
        int n = members.size();
        w.use(clicked);
        assertEquals(all(n, true), open(w, members));
        // The second use starts the close; members stay open for the animation, and ticking
        // DURATION - 1 then 1 pins the exact tick, e.g. with a DURATION of 10 they are still open
        // after 9 ticks and closed after the 10th.
        w.use(clicked);
        w.tick(duration - 1);
        assertEquals(all(n, true), open(w, members));
        w.tick(1);
        assertEquals(all(n, false), open(w, members));
        // The redstone block is put beside one member only, yet every member must open at once,
        // without any ticks.
        w.power(power, true);
        assertEquals(all(n, true), open(w, members));
        w.power(power, false);
        // Removing power closes through the same animation, so a full DURATION must pass before
        // all members read closed.
        w.tick(duration);
        assertEquals(all(n, false), open(w, members));
    }

    @Test
    void slidingDoorPairMovesTogetherAndLosesItsUpperHalfWithTheLower() {
        // Yaw 180 looks north; the two leaves stand side by side at y 1 on the stone floor, placed
        // by clicking the floor's top face.
        ContentWorld w = new ContentWorld(dir).look(180, 0);
        Block sliding = block("sliding_door");
        BlockPos left = new BlockPos(0, 1, 0);
        BlockPos right = left.relative(Direction.EAST);
        w.place(sliding, left.below(), Direction.UP);
        w.place(sliding, right.below(), Direction.UP);
        // The four members include both upper halves; the click lands on the left upper half and
        // power sits west of the left leaf, so the right leaf must follow its partner.
        opensAndClosesByUseAndRedstone(w, List.of(left, left.above(), right, right.above()), left.above(),
                left.relative(Direction.WEST), SlidingDoorBlock.DURATION);
        // Breaking the left lower half must take its own upper half, while the right leaf's upper
        // half stays.
        w.level.destroyBlock(left, false, null, 512);
        assertTrue(w.at(left.above()).isAir());
        assertTrue(w.at(right.above()).is(sliding));
    }

    @Test
    void irisHatchAndPressureTrapdoorOpenByUseAndRedstone() {
        ContentWorld w = new ContentWorld(dir);
        Block hatch = block("iris_hatch");
        Block trapdoor = block("pressure_trapdoor");
        BlockPos h = new BlockPos(0, 1, 0);
        BlockPos t = new BlockPos(3, 1, 0);
        w.place(hatch, h.below(), Direction.UP);
        w.place(trapdoor, t.below(), Direction.UP);
        // Each block is run alone; with the trapdoor three blocks east, the hatch's power cell
        // north of it is not next to the trapdoor.
        opensAndClosesByUseAndRedstone(w, List.of(h), h, h.relative(Direction.NORTH), IrisHatchBlock.DURATION);
        opensAndClosesByUseAndRedstone(w, List.of(t), t, t.relative(Direction.NORTH), PressureTrapdoorBlock.DURATION);
    }

    @Test
    void blastDoorMovesAsOneAndAnyBrokenMemberTakesTheRest() {
        ContentWorld w = new ContentWorld(dir).look(180, 0);
        Block blast = block("blast_door");
        // Clicking the floor's top at the origin builds a nine-part door whose centre part sits
        // two blocks up.
        w.place(blast, new BlockPos(0, 0, 0), Direction.UP);
        BlockPos centre = new BlockPos(0, 2, 0);
        // partPos turns part indices 0 to 8 into cells around the centre for a south-facing door.
        List<BlockPos> members = IntStream.range(0, 9).mapToObj(part -> BlastDoorBlock.partPos(centre, Direction.SOUTH, part)).toList();
        // Clicked at a corner, powered beside another.
        opensAndClosesByUseAndRedstone(w, members, members.get(0), members.get(6).relative(Direction.WEST), BlastDoorBlock.DURATION);
        // Stone beside part 5 shows that breaking one part clears the other eight door cells but
        // leaves other blocks alone.
        BlockPos beside = members.get(5).relative(Direction.EAST);
        w.level.setBlock(beside, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        w.level.destroyBlock(members.get(5), false, null, 512);
        assertTrue(members.stream().allMatch(p -> w.at(p).isAir()));
        assertTrue(w.at(beside).is(Blocks.STONE));
    }

    @Test
    void shutterStackMovesAsOneAndSplitsWhereBroken() {
        ContentWorld w = new ContentWorld(dir).look(180, 0);
        Block shutter = block("shutter");
        BlockPos bottom = new BlockPos(0, 1, 0);
        for (int i = 0; i < 3; i++) {
            // Each shutter is placed on the top face of the cell below its slot, so the three
            // stack at y 1, 2 and 3.
            w.place(shutter, bottom.above(i).below(), Direction.UP);
        }
        List<BlockPos> stack = List.of(bottom, bottom.above(), bottom.above(2));
        // Used at the top, powered at the middle: either way the bottom drives the whole stack.
        opensAndClosesByUseAndRedstone(w, stack, bottom.above(2), bottom.above().relative(Direction.EAST), ShutterBlock.DURATION);
        // Breaking the middle shutter must clear the bottom's upward link and the top's downward
        // link.
        w.level.destroyBlock(bottom.above(), false, null, 512);
        assertFalse(w.at(bottom).getValue(BhcProperties.POS_LINK) || w.at(bottom.above(2)).getValue(BhcProperties.NEG_LINK));
        // With the links gone, using the top opens only the top; the bottom stays closed.
        w.use(bottom.above(2));
        assertEquals(List.of(false, true), open(w, List.of(bottom, bottom.above(2))));
    }
}
