/*
 * Places connecting blocks into a test world, reads the link properties of their block states,
 * then removes neighbours to check that each block lets go. ContentWorld.place places against a
 * face of an existing position, so a block placed on the UP face of y 0 lands at y 1. The player's
 * look direction, set by look, decides the run axis of trays, tubes and curtains. Wall screens
 * also route text pushed to any block of a joined panel to the panel's corner block entity, which
 * is saved and reloaded.
 */
package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.content.block.ConnectedGlowBlock;
import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlock;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlockEntity;
import za.co.weldedor.nerodecor.content.block.gantry.AxisLinkBlock;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;
import za.co.weldedor.nerodecor.content.block.lights.NeonTubeBlock;
import za.co.weldedor.nerolandcore.link.display.DisplaySurface;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

class ConnectionTest {
    @TempDir
    Path dir;

    /**
     * A full stone block gives railings and wall screens a sturdy face to attach to.
     */
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void catwalksRailingsAndPipesJoinNeighboursAndLetGo() {
        ContentWorld w = new ContentWorld(dir);
        Block catwalk = block("catwalk");
        for (int x = 0; x < 3; x++) {
            w.place(catwalk, at(x, 0, 0), Direction.UP);
        }
        // The catwalks land at y 1, and the middle one links to both neighbours along x but not to
        // the empty north.
        assertTrue(w.at(at(1, 1, 0)).getValue(BlockStateProperties.EAST) && w.at(at(1, 1, 0)).getValue(BlockStateProperties.WEST));
        assertFalse(w.at(at(1, 1, 0)).getValue(BlockStateProperties.NORTH));
        // The block is broken without drops, with the standard update depth of 512.
        w.level.destroyBlock(at(2, 1, 0), false, null, 512);
        assertFalse(w.at(at(1, 1, 0)).getValue(BlockStateProperties.EAST));

        // A railing joins railings and any sturdy face beside it.
        Block railing = block("railing");
        // The stone sits west of the first railing, so that railing's WEST link comes from a
        // sturdy face rather than from another railing.
        w.level.setBlock(at(0, 1, 3), STONE, Block.UPDATE_ALL);
        w.place(railing, at(1, 0, 3), Direction.UP);
        w.place(railing, at(2, 0, 3), Direction.UP);
        assertTrue(w.at(at(1, 1, 3)).getValue(BlockStateProperties.WEST) && w.at(at(1, 1, 3)).getValue(BlockStateProperties.EAST));
        w.level.destroyBlock(at(0, 1, 3), false, null, 512);
        w.level.destroyBlock(at(2, 1, 3), false, null, 512);
        // With the stone and the other railing both gone, neither side stays linked.
        assertFalse(w.at(at(1, 1, 3)).getValue(BlockStateProperties.WEST) || w.at(at(1, 1, 3)).getValue(BlockStateProperties.EAST));

        // Pipes join pipes on any side, a fitting only along its axis.
        Block pipe = block("decor_pipe");
        Block valve = block("pipe_valve");
        BlockPos p = at(4, 1, -3);
        // The first pipe lands at p, and the second lands on top of it at p.above().
        w.place(pipe, p.below(), Direction.UP);
        w.place(pipe, p, Direction.UP);
        // The valve is placed against p's east face, and the check below expects p to join it on
        // the east.
        w.place(valve, p, Direction.EAST);
        // This valve stands on the block north of p, placed on an up face, and p gains no NORTH
        // link to it.
        w.place(valve, p.relative(Direction.NORTH).below(), Direction.UP);
        BlockState lower = w.at(p);
        assertTrue(lower.getValue(BlockStateProperties.UP) && lower.getValue(BlockStateProperties.EAST));
        assertFalse(lower.getValue(BlockStateProperties.NORTH));
        w.level.destroyBlock(p.above(), false, null, 512);
        assertFalse(w.at(p).getValue(BlockStateProperties.UP));
    }

    @Test
    void traysAndNeonTubesLinkAlongTheirRunOnly() {
        ContentWorld w = new ContentWorld(dir).look(-90, 0); // looking east: runs along X
        Block tray = block("cable_tray");
        w.place(tray, at(0, 0, 2), Direction.UP);
        w.place(tray, at(1, 0, 2), Direction.UP);
        w.look(180, 0).place(tray, at(0, 0, 3), Direction.UP); // crossing run along Z
        // The tray at (0,1,2) links toward its +x neighbour at (1,1,2).
        assertTrue(w.at(at(0, 1, 2)).getValue(AxisLinkBlock.POS_LINK));
        // Neither tray has a negative link: (0,1,2) has nothing at -x, and the tray at (0,1,3)
        // runs along z, so the x-running tray beside it at -z does not count.
        assertFalse(w.at(at(0, 1, 2)).getValue(AxisLinkBlock.NEG_LINK) || w.at(at(0, 1, 3)).getValue(AxisLinkBlock.NEG_LINK));
        w.level.destroyBlock(at(1, 1, 2), false, null, 512);
        assertFalse(w.at(at(0, 1, 2)).getValue(AxisLinkBlock.POS_LINK));

        Block tube = block("neon_tube");
        BlockPos corner = at(-3, 1, -3);
        // Facing east again, the corner tube is placed first, then one tube east of it and one
        // south of it.
        w.look(-90, 0).place(tube, corner.below(), Direction.UP);
        w.place(tube, corner.relative(Direction.EAST).below(), Direction.UP);
        w.place(tube, corner.relative(Direction.SOUTH).below(), Direction.UP);
        // Two neighbours at a right angle make a bend; losing one leaves a straight end.
        assertEquals(NeonTubeBlock.TubeShape.BEND, w.at(corner).getValue(NeonTubeBlock.SHAPE));
        w.level.destroyBlock(corner.relative(Direction.SOUTH), false, null, 512);
        BlockState end = w.at(corner);
        // Once the south tube goes, the corner straightens along x and keeps only its positive
        // link, to the east tube.
        assertEquals(NeonTubeBlock.TubeShape.STRAIGHT, end.getValue(NeonTubeBlock.SHAPE));
        assertEquals(Direction.Axis.X, end.getValue(NeonTubeBlock.AXIS));
        assertTrue(end.getValue(NeonTubeBlock.POS_LINK) && !end.getValue(NeonTubeBlock.NEG_LINK));
    }

    @Test
    void wallScreensJoinIntoOnePanelThatShowsTextAtItsCornerAndLetGo() throws java.io.IOException {
        ContentWorld w = new ContentWorld(dir);
        Block screen = block("wall_screen");
        // Stone at x 0 to 1 and y 1 to 2 backs a two-by-two panel, and screens placed on the north
        // faces land at z -1.
        for (int x = 0; x < 2; x++) {
            for (int y = 1; y < 3; y++) {
                w.level.setBlock(at(x, y, 0), STONE, Block.UPDATE_ALL);
                w.place(screen, at(x, y, 0), Direction.NORTH);
            }
        }
        // anchor is the lower block at x 0, and far is the opposite top corner at x 1.
        BlockPos anchor = at(0, 1, -1);
        BlockPos far = at(1, 2, -1);
        BlockState corner = w.at(anchor);
        assertEquals(Direction.NORTH, corner.getValue(BhcProperties.FACING));
        // Seen from the front of a north-facing panel, east is on the left.
        assertTrue(corner.getValue(BhcProperties.UP) && corner.getValue(BhcProperties.LEFT));
        // The anchor has neighbours only above and to the east, so it links up and left but not
        // down or right.
        assertFalse(corner.getValue(BhcProperties.DOWN) || corner.getValue(BhcProperties.RIGHT));
        // anchor resolves the panel's corner from any member, and from far it gives the anchor
        // position.
        assertEquals(anchor, WallScreenBlock.anchor(w.level, far, w.at(far)));

        // What is pushed to any of its blocks shows at the corner, and is saved with it.
        DisplaySurface surface = DisplaySurfaces.get(SurfaceBlockEntity.address(w.level, far));
        // The surface is addressed through far, yet the text lands on the anchor's block entity
        // while far's own display stays blank.
        surface.setText(Component.literal("DOCK 4"));
        WallScreenBlockEntity shown = (WallScreenBlockEntity) w.level.getBlockEntity(anchor);
        assertEquals("DOCK 4", shown.display().text());
        assertTrue(((WallScreenBlockEntity) w.level.getBlockEntity(far)).display().isBlank());
        // While text is shown, neither block carries IDLE, and clearing the surface sets it on
        // both.
        assertFalse(w.at(far).getValue(BhcProperties.IDLE) || w.at(anchor).getValue(BhcProperties.IDLE));
        w.level.save();
        // A second world on the same folder checks that the anchor's text survives save and load.
        TestWorld again = new TestWorld(dir);
        again.level.load();
        assertEquals("DOCK 4", ((WallScreenBlockEntity) again.level.getBlockEntity(anchor)).display().text());
        surface.clear();
        assertTrue(w.at(far).getValue(BhcProperties.IDLE) && w.at(anchor).getValue(BhcProperties.IDLE));

        // Breaking the top-east screen unlinks its neighbours, so (0,2,-1) loses LEFT and (1,1,-1)
        // loses UP.
        w.level.destroyBlock(far, false, null, 512);
        assertFalse(w.at(at(0, 2, -1)).getValue(BhcProperties.LEFT) || w.at(at(1, 1, -1)).getValue(BhcProperties.UP));
    }

    @Test
    void holoCurtainsJoinInTheirPlaneAndKeepLinksOnAHalfTurn() {
        ContentWorld w = new ContentWorld(dir).look(180, 0); // looking north: the sheet runs along X
        Block curtain = block("holo_curtain");
        // Curtains land at p, east of p, above p and south of p, and the south one lies outside
        // the x-y sheet.
        BlockPos p = at(0, 1, 4);
        w.place(curtain, p.below(), Direction.UP);
        w.place(curtain, p.relative(Direction.EAST).below(), Direction.UP);
        w.place(curtain, p, Direction.UP);
        w.place(curtain, p.relative(Direction.SOUTH).below(), Direction.UP); // beside the sheet, not in it
        BlockState s = w.at(p);
        assertTrue(s.getValue(BlockStateProperties.EAST) && s.getValue(BlockStateProperties.UP));
        // There is no SOUTH link, since that curtain is outside the plane, and no WEST link, since
        // nothing is there.
        assertFalse(s.getValue(BlockStateProperties.SOUTH) || s.getValue(BlockStateProperties.WEST));
        // A half turn mirrors the links within the plane, so the east link becomes a west one.
        BlockState turned = s.rotate(Rotation.CLOCKWISE_180);
        assertTrue(turned.getValue(BlockStateProperties.WEST) && !turned.getValue(BlockStateProperties.EAST));
        w.level.destroyBlock(p.relative(Direction.EAST), false, null, 512);
        assertFalse(w.at(p).getValue(BlockStateProperties.EAST));
    }

    @Test
    void glowBlocksJoinOnlyTheirOwnKind() {
        // Two floor tiles sit side by side along x, with a viewport frame south of the first.
        ContentWorld w = new ContentWorld(dir);
        Block tile = block("floor_tile");
        Block frame = block("viewport_frame");
        w.place(tile, at(0, 0, 0), Direction.UP);
        w.place(tile, at(1, 0, 0), Direction.UP);
        w.place(frame, at(0, 0, 1), Direction.UP);
        assertTrue(w.at(at(0, 1, 0)).getValue(ConnectedGlowBlock.EAST));
        // The frame is a different glow kind, so the tile does not link south to it.
        assertFalse(w.at(at(0, 1, 0)).getValue(ConnectedGlowBlock.SOUTH));
        w.level.destroyBlock(at(1, 1, 0), false, null, 512);
        assertFalse(w.at(at(0, 1, 0)).getValue(ConnectedGlowBlock.EAST));
    }
}
