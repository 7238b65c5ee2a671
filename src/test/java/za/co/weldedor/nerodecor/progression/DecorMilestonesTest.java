/*
 * Follows the progression gates that nerolandcore records for the hub's owner: two open as the
 * linked count reaches 16 and 64, and the third opens when a scene is first loaded. forGrowth is
 * then checked on its own; given an old size and a new one, it lists the rungs crossed on the way
 * up.
 */
package za.co.weldedor.nerodecor.progression;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.weldedor.nerodecor.progression.DecorMilestones.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.weldedor.nerodecor.link.HubWorld;
import za.co.weldedor.nerolandcore.progression.ProgressionGates;

/** The progression gates the mod opens in nerolandcore as the owner plays. */
class DecorMilestonesTest {

    @Test
    void gatesOpenAtTheFirstSceneAndAt16And64LinkedBlocks(@TempDir Path folder) {
        HubWorld world = new HubWorld(folder);
        // Fifteen flood-linked cubes stay one short of the first rung.
        world.cubes(new BlockPos(1, 1, 1), new BlockPos(15, 1, 1));
        world.link(new BlockPos(1, 1, 1), true);
        assertEquals(List.of(false, false, false), open(world));
        world.cubes(new BlockPos(16, 1, 1), new BlockPos(16, 1, 1));
        // The sixteenth cube, linked with a plain click, opens HUB_LINKED_16 at exactly 16.
        world.link(new BlockPos(16, 1, 1), false);
        assertEquals(List.of(true, false, false), open(world));
        // An 8 by 6 patch adds 48 cubes, and 16 + 48 gives the 64 checked next.
        world.cubes(new BlockPos(1, 1, 3), new BlockPos(8, 1, 8));
        world.link(new BlockPos(1, 1, 3), true);
        assertEquals(64, world.network().size());
        assertEquals(List.of(true, true, false), open(world));
        // Loading Dusk opens SCENE_AUTHORED.
        world.loadScene();
        assertEquals(List.of(true, true, true), open(world));
    }

    private static List<Boolean> open(HubWorld world) {
        // The gates are read in a fixed order, 16, then 64, then the scene, to match the expected
        // lists.
        return List.of(HUB_LINKED_16, HUB_LINKED_64, SCENE_AUTHORED).stream()
                .map(gate -> ProgressionGates.isOpen(world.owner.getUUID(), gate)).toList();
    }

    @Test
    void growthOpensEachRungItCrossesUpward() {
        assertEquals(List.of(HUB_LINKED_16, HUB_LINKED_64), forGrowth(4, 70));
        // Starting at 16 counts that rung as already reached, so going from 16 to 64 opens only
        // the 64 rung, while going from 15 to 16 opens the 16 rung by reaching it exactly.
        assertEquals(List.of(HUB_LINKED_64), forGrowth(16, 64));
        assertEquals(List.of(HUB_LINKED_16), forGrowth(15, 16));
        assertEquals(List.<Identifier>of(), forGrowth(16, 63), "16 was crossed before");
        // Shrinking crosses no rung upward.
        assertEquals(List.<Identifier>of(), forGrowth(70, 4));
    }
}
