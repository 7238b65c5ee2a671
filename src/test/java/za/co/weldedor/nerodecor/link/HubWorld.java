package za.co.weldedor.nerodecor.link;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.content.item.SceneChipItem;

/**
 * The mod started as the host starts it, a server with one level, and a Chroma hub at 0 1 0 its owner placed
 * with the hub item. Player names are fresh in each world: gates and rate limits are kept per player.
 */
public final class HubWorld {
    private static int worlds;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer owner;
    public final BlockPos hub = new BlockPos(0, 1, 0);
    private final int n = ++worlds;
    private final ItemStack linker;

    public HubWorld(Path folder) {
        TestMod.boot();
        linker = new ItemStack(item("chroma_linker"));
        server = new MinecraftServer(folder);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        owner = join("owner");
        level.setBlock(hub.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        use(owner, new ItemStack(item("chroma_hub")), hub.below(), false);
        use(owner, linker, hub, true); // a sneak-click binds the linker; a plain click opens the hub's screen
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(level, name + n);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("nerodecor", id));
    }

    /** Right-clicks the top of the block at {@code pos} holding {@code stack}; the player's messages are cleared. */
    public void use(ServerPlayer player, ItemStack stack, BlockPos pos, boolean sneak) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneak);
        level.useItemOn(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        player.setShiftKeyDown(false);
        player.messages.clear();
    }

    /** Chroma cubes on the layer of {@code a}, from {@code a} to {@code b}. */
    public void cubes(BlockPos a, BlockPos b) {
        Block cube = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("nerodecor", "chroma_cube"));
        for (int x = a.getX(); x <= b.getX(); x++) {
            for (int z = a.getZ(); z <= b.getZ(); z++) {
                level.setBlock(new BlockPos(x, a.getY(), z), cube.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** The owner's linker: a plain click links or unlinks one block, a sneak-click floods from it. */
    public void link(BlockPos pos, boolean flood) {
        use(owner, linker, pos, flood);
    }

    /** The owner loads a scene chip holding "Dusk" into the hub: the first free slot, played at once. */
    public void loadScene() {
        ItemStack chip = new ItemStack(item("scene_chip"));
        SceneChipItem.write(chip, new Scene("Dusk", List.of(new ZoneAssignment(0, 0, new EffectProgram(EffectType.BREATHE,
                EffectParams.builder().primary(ChromaColor.of(255, 0, 0)).secondary(ChromaColor.of(0, 0, 255)).periodTicks(40).build())))));
        use(owner, chip, hub, false);
    }

    public HubNetwork network() {
        return ChromaNetworks.store(level).get(((ChromaHubBlockEntity) level.getBlockEntity(hub)).networkId());
    }

    public String hubId() {
        return ChromaLinkSections.hubId(network().id());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }
}
