package za.co.weldedor.nerodecor.link;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.item.SceneChipItem;

/** The host's world with a Chroma hub at 0 1 0 its owner placed with the hub item, and the owner's linker bound to it. */
public final class HubWorld extends TestWorld {
    public final ServerPlayer owner;
    public final BlockPos hub = new BlockPos(0, 1, 0);
    /**
     * One linker stack lasts the whole world, so the binding made in the constructor carries over
     * to every later link call.
     */
    private final ItemStack linker = new ItemStack(item("chroma_linker"));
    private final long id;

    public HubWorld(Path folder) {
        super(folder);
        owner = join("owner", 0);
        // Stone at 0 0 0, so the hub at 0 1 0 has a block beneath it.
        level.setBlock(hub.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Kept so that network() and hubId() can find this hub later.
        id = hub(owner, 0, 0);
        use(owner, linker, hub, true); // a sneak-click binds the linker; a plain click opens the hub's screen
    }

    /** The owner's linker: a plain click links or unlinks one block, a sneak-click floods from it. */
    public void link(BlockPos pos, boolean flood) {
        use(owner, linker, pos, flood);
    }

    /** The owner loads a scene chip holding "Dusk" into the hub: the first free slot, played at once. */
    public void loadScene() {
        ItemStack chip = new ItemStack(item("scene_chip"));
        // Zone 0 breathes from red to blue with a 40-tick period, which is 2 seconds at 20 ticks a
        // second.
        SceneChipItem.write(chip, new Scene("Dusk", List.of(new ZoneAssignment(0, 0, new EffectProgram(EffectType.BREATHE,
                EffectParams.builder().primary(ChromaColor.of(255, 0, 0)).secondary(ChromaColor.of(0, 0, 255)).periodTicks(40).build())))));
        // A plain click with the chip on the hub loads it.
        use(owner, chip, hub, false);
    }

    public HubNetwork network() {
        return network(id);
    }

    public String hubId() {
        // The link module's string form of the id; NeroDecorLinkTest sends it as the "hub"
        // parameter.
        return ChromaLinkSections.hubId(id);
    }
}
