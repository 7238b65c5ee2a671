package za.co.weldedor.nerodecor.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.weldedor.nerodecor.TestWorld.block;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import za.co.weldedor.nerodecor.content.block.bulkhead.BhcProperties;
import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;
import za.co.weldedor.nerodecor.content.block.command.WallScreenBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.SurfaceBlockEntity;
import za.co.weldedor.nerolandcore.link.display.DisplaySurface;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

class BlockEntityDataTest {
    /** A fresh block entity of the same type at the same place, loaded from what {@code be} saved. */
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> T reloaded(T be) {
        T fresh = (T) be.getType().create(be.getBlockPos(), be.getBlockState());
        fresh.loadCustomOnly(be.saveCustomOnly(null));
        return fresh;
    }

    @Test
    void doorAnimationSignAndProjectorSurviveSaveAndLoad() {
        ContentWorld w = new ContentWorld();
        BlockPos pos = new BlockPos(0, 1, 0);
        w.place(block("iris_hatch"), pos.below(), Direction.UP);
        w.tick(5);
        w.power(pos.relative(Direction.NORTH), true);
        DoorAnimBlockEntity door = reloaded((DoorAnimBlockEntity) w.level.getBlockEntity(pos));
        assertEquals(5L, door.animStart());
        assertTrue(door.opening() && door.powered());
        // Data from before these keys existed loads as no animation at all.
        DoorAnimBlockEntity blank = (DoorAnimBlockEntity) w.level.getBlockEntity(pos).getType().create(pos, w.at(pos));
        blank.loadCustomOnly(new CompoundTag());
        assertEquals(-1.0F, blank.transition(7.0F, IrisHatchBlock.DURATION));

        BlockPos signPos = new BlockPos(2, 1, 0);
        w.place(block("holo_sign"), signPos.below(), Direction.UP);
        HoloSignBlockEntity sign = (HoloSignBlockEntity) w.level.getBlockEntity(signPos);
        sign.setLines("\u00a7cDECK 3", "  mess hall ->  ");
        sign.setIcon(Identifier.fromNamespaceAndPath("nerodecor", "icons/rocket"));
        HoloSignBlockEntity loaded = reloaded(sign);
        assertEquals("DECK 3", loaded.line(0));
        assertEquals("mess hall ->", loaded.line(1));
        assertEquals(5, loaded.display().icon());

        BlockPos projector = new BlockPos(4, 1, 0);
        w.place(block("holo_projector"), projector.below(), Direction.UP);
        w.use(projector);
        assertFalse(reloaded((HoloProjectorBlockEntity) w.level.getBlockEntity(projector)).enabled());
    }

    @Test
    void aWallScreenPanelShowsWhatIsPushedToAnyOfItsBlocksAtItsCorner() {
        ContentWorld w = new ContentWorld();
        Block screen = block("wall_screen");
        for (int x = 0; x < 2; x++) {
            for (int y = 1; y < 3; y++) {
                w.level.setBlock(new BlockPos(x, y, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                w.place(screen, new BlockPos(x, y, 0), Direction.NORTH);
            }
        }
        BlockPos anchor = new BlockPos(0, 1, -1);
        BlockPos far = new BlockPos(1, 2, -1);
        DisplaySurface surface = DisplaySurfaces.get(SurfaceBlockEntity.address(w.level, far));
        surface.setText(Component.literal("DOCK 4"));
        WallScreenBlockEntity corner = (WallScreenBlockEntity) w.level.getBlockEntity(anchor);
        assertEquals("DOCK 4", corner.display().text());
        assertTrue(((WallScreenBlockEntity) w.level.getBlockEntity(far)).display().isBlank());
        assertFalse(w.at(far).getValue(BhcProperties.IDLE) || w.at(anchor).getValue(BhcProperties.IDLE));
        assertEquals("DOCK 4", reloaded(corner).display().text());
        surface.clear();
        assertTrue(w.at(far).getValue(BhcProperties.IDLE) && w.at(anchor).getValue(BhcProperties.IDLE));
    }
}
