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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;

import za.co.weldedor.nerodecor.content.block.bulkhead.DoorAnimBlockEntity;
import za.co.weldedor.nerodecor.content.block.bulkhead.IrisHatchBlock;
import za.co.weldedor.nerodecor.content.block.holo.HoloProjectorBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;

class BlockEntityDataTest {
    @TempDir
    Path dir;

    /** A fresh block entity of the same type at the same place, loaded from what {@code be} saved. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T reloaded(T be) {
        T fresh = (T) be.getType().create(be.getBlockPos(), be.getBlockState());
        fresh.loadCustomOnly(be.saveCustomOnly(null));
        return fresh;
    }

    @Test
    void doorAnimationSignAndProjectorSurviveSaveAndLoad() {
        ContentWorld w = new ContentWorld(dir);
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
}
