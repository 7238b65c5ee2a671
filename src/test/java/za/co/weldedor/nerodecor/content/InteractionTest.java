/*
 * Tests what a right click does to the mod's click-driven blocks: cycling a state value, opening a
 * linked column, and seating a player. The cycles helper uses the block repeatedly and expects
 * SUCCESS plus the next listed value each time, so the listed values also fix the order of the
 * cycle. The placed helper puts a block on the floor's top face at a given x and returns the cell
 * above, which is where the block lands. Shift state on the player carries across cycles calls and
 * changes the cycle's direction.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;

import za.co.weldedor.nerodecor.content.block.ancients.GlyphBlock;
import za.co.weldedor.nerodecor.content.block.greebles.DeckSignBlock;
import za.co.weldedor.nerodecor.content.block.holo.ArrowDirection;
import za.co.weldedor.nerodecor.content.block.holo.ArrowSignBlock;
import za.co.weldedor.nerodecor.content.block.holo.GlobeWorld;
import za.co.weldedor.nerodecor.content.block.holo.WorldGlobeBlock;
import za.co.weldedor.nerodecor.content.block.lab.LabStoolBlock;
import za.co.weldedor.nerodecor.content.block.lab.PlanterBlock;
import za.co.weldedor.nerodecor.content.block.lights.SconceBarBlock;
import za.co.weldedor.nerodecor.content.entity.SeatEntity;

class InteractionTest {
    @TempDir
    Path dir;

    /** Each use of the block at {@code pos} shows the next of {@code after}. */
    private static void cycles(ContentWorld w, BlockPos pos, Property<?> property, Object... after) {
        // Each value is the state expected after one more use, so the list both checks the order
        // and counts the uses.
        for (Object value : after) {
            assertEquals(InteractionResult.SUCCESS, w.use(pos));
            assertEquals(value, w.at(pos).getValue(property));
        }
    }

    private static BlockPos placed(ContentWorld w, Block block, int x) {
        w.place(block, new BlockPos(x, 0, 0), Direction.UP);
        return new BlockPos(x, 1, 0);
    }

    @Test
    void clickToChangeBlocksCycle() {
        ContentWorld w = new ContentWorld(dir);
        // Blocks sit one per x from -4 upward so that none lands next to another.
        BlockPos globe = placed(w, block("world_globe"), -4);
        cycles(w, globe, WorldGlobeBlock.WORLD, GlobeWorld.LUNA, GlobeWorld.MARS, GlobeWorld.CINDARA, GlobeWorld.GLACIRA,
                GlobeWorld.GREENXERTZ, GlobeWorld.NYXARA, GlobeWorld.STATION);
        cycles(w, placed(w, block("arrow_sign"), -3), ArrowSignBlock.DIRECTION, ArrowDirection.DOWN_RIGHT);
        cycles(w, placed(w, block("planter"), -2), PlanterBlock.PLANT, 1, 2, 0);
        cycles(w, placed(w, block("sconce_bar"), -1), SconceBarBlock.VERTICAL, false, true);

        // The glyph starts from its position's mark (x 0: 31 * 1 mod 8 = 7); shift steps back.
        BlockPos glyph = placed(w, block("glyph_block"), 0);
        assertEquals(7, w.at(glyph).getValue(GlyphBlock.GLYPH));
        // A plain use steps the glyph from 7 on to 0.
        cycles(w, glyph, GlyphBlock.GLYPH, 0);
        w.player.setShiftKeyDown(true);
        // With shift held, a use steps back from 0 to 7.
        cycles(w, glyph, GlyphBlock.GLYPH, 7);
        // Shift is still held, so the deck sign steps down, 9 then 8.
        cycles(w, placed(w, block("deck_sign"), 1), DeckSignBlock.NUMBER, 9, 8);
        w.player.setShiftKeyDown(false);
        // A held item keeps its own use; the mark stays.
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new Item(new Item.Properties())));
        w.use(glyph);
        assertEquals(7, w.at(glyph).getValue(GlyphBlock.GLYPH));
    }

    @Test
    void lockersOfAColumnOpenAndCloseTogether() {
        // Looking north, so the first three lockers share a facing; the fourth is placed after
        // turning to yaw 0.
        ContentWorld w = new ContentWorld(dir).look(180, 0);
        Block locker = block("locker");
        BlockPos bottom = new BlockPos(0, 1, 0);
        for (int i = 0; i < 3; i++) {
            w.place(locker, bottom.above(i).below(), Direction.UP);
        }
        w.look(0, 0).place(locker, bottom.above(2), Direction.UP); // turned the other way: not linked
        List<BlockPos> column = List.of(bottom, bottom.above(), bottom.above(2), bottom.above(3));
        // Using the middle locker opens the three linked ones; the fourth, facing the other way,
        // stays shut.
        w.use(bottom.above());
        assertEquals(List.of(true, true, true, false), column.stream().map(p -> w.at(p).getValue(BlockStateProperties.OPEN)).toList());
        // Using the top of the three closes them all, and the fourth was never opened.
        w.use(bottom.above(2));
        assertTrue(column.stream().noneMatch(p -> w.at(p).getValue(BlockStateProperties.OPEN)));
    }

    @Test
    void aSeatTakesOnePlayerAndGoesWhenLeftOrBroken() {
        ContentWorld w = new ContentWorld(dir);
        BlockPos stool = placed(w, block("lab_stool"), 0);
        // Holding any item makes the stool pass the click, so no seat is made.
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new Item(new Item.Properties())));
        assertEquals(InteractionResult.PASS, w.use(stool));
        w.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand the use succeeds and mounts the player on a SeatEntity.
        assertEquals(InteractionResult.SUCCESS, w.use(stool));
        SeatEntity seat = assertInstanceOf(SeatEntity.class, w.player.getVehicle());
        // The seat rides at the block's y of 1 plus SEAT_Y, checked to within 1e-9.
        assertEquals(1 + LabStoolBlock.SEAT_Y, seat.getY(), 1e-9);

        ServerPlayer other = w.join("other", 0);
        // A second player clicking the taken stool gets PASS and stays unmounted, so a seat holds
        // one rider.
        assertEquals(InteractionResult.PASS, ContentWorld.use(other, ItemStack.EMPTY, stool, false));
        assertNull(other.getVehicle());

        // Sneaking gets the player off, and the empty seat goes.
        w.player.setShiftKeyDown(true);
        // One tick with shift held dismounts the player; shift is then released so it does not
        // affect later uses.
        w.tick(1);
        w.player.setShiftKeyDown(false);
        assertFalse(w.player.isPassenger());
        assertTrue(seat.isRemoved());

        BlockPos chair = placed(w, block("operator_chair"), 2);
        w.use(chair);
        assertInstanceOf(SeatEntity.class, w.player.getVehicle());
        // Breaking the chair under a seated player and ticking once must unseat them, with no
        // SeatEntity left anywhere over the floor area.
        w.level.destroyBlock(chair, false, null, 512);
        w.tick(1);
        assertFalse(w.player.isPassenger());
        assertTrue(w.level.getEntitiesOfClass(SeatEntity.class, new AABB(-6, 0, -6, 6, 4, 6)).isEmpty());
    }
}
