// The example host: stands in for the game around the mod. It loads the mod through the entrypoints in
// fabric.mod.json (doing the Fabric loader's part), starts a stand-in server with one level whose world folder is
// the first argument (its blocks and block entities read from the folder's level.json, written back there when the
// input ends) and one operator player in it, and a client in the same JVM joined as that player, then reads lines
// from standard input and prints what the player would see (chat, action bar, the screen opened or closed, link
// events). Lines:
//   /<command>                                  chat command: client commands first, then the server's
//   give <item>                                 puts the item in the main hand
//   place <block>[props] <x> <y> <z> [face]     places the block through its item, the player clicking that face
//                                               of the block it goes against (default up: on top of the one below;
//                                               with nothing there, the empty spot itself)
//   use <x> <y> <z> [face] [sneak]              right-clicks the block's face with the main hand, on the client
//                                               (its level and player), then on the server
//   use air [sneak]                             right-clicks the sky: the held item's use, client then server
//   break <x> <y> <z>                           breaks the block as the player
//   drop                                        throws the held stack; it lies at the player's feet, out of reach
//                                               for 40 ticks
//   tick [n]                                    runs n server ticks (default 1), each followed by a client tick;
//                                               then says what the player picked up and what items lie where
//   look <x> <y> <z>                            prints the block state and the block entity's saved data
//   click <x> <y> [button]                      on the open screen, in GUI units of 640x360 (button 0 left, 1 right)
//   type <text> / key <name>                    types text / presses a key ("enter", "escape", "ctrl+z") on it
//   shot <file.png>                             saves the frame (the open screen) as a PNG
//   link snapshot <module> <section> [k=v ...]  the companion reads a section of a link module (JSON)
//   link action <module> <action> [json]        the companion runs a link module's action
//   display <x> <y> <z> <text>                  the companion writes text to the display surface there
//   erase                                       the companion erases what the mods hold about the player
//   join <name>                                 a second player, not an operator, joins the server
// Ids without a namespace are nerodecor's. <x> <y> <z> of place is where the block goes. The player stands at
// 0.5 0 0.5 and turns to look at the point it clicks, so placement reads its look as the game does. A server's answer
// to what the client sent from a screen reaches the client on its next tick. While a capture runs, the client keeps
// ticking, as the game's frame loop would. The client's game folder is the world folder (captures go to its
// screenshots/).
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.client.capture.CaptureSession;
import za.co.weldedor.nerolandcore.data.PlayerDataErasure;
import za.co.weldedor.nerolandcore.link.LinkActionResult;
import za.co.weldedor.nerolandcore.link.NeroLinkRegistry;
import za.co.weldedor.nerolandcore.link.display.DisplayAddress;
import za.co.weldedor.nerolandcore.link.display.DisplaySurface;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

public final class ExampleHost {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final Minecraft mc;

    /** The mod's "main" entrypoints have run; the server, then the client (its "client" entrypoints run here). */
    private ExampleHost(Path world) throws IOException {
        server = new MinecraftServer(world);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        level.load();
        player = new ServerPlayer(level, "Player");
        player.setPermissionLevel(4);
        player.setPos(0.5, 0, 0.5);
        server.getPlayerList().placeNewPlayer(player);

        mc = new Minecraft(world.toFile());
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        ClientPlayNetworking.connect(player);
        // What the client sends goes to the server: a typed command runs as the player.
        ClientPacketListener connection = new ClientPacketListener(packet -> {
            if (packet instanceof ServerboundChatCommandPacket c) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), c.command());
            }
        }, () -> server.getPlayerList().getPlayers());
        connection.setCommands(server.getCommands().getDispatcher().getRoot(), player.createCommandSourceStack());
        ClientLevel clientLevel = new ClientLevel(level);
        mc.join(clientLevel, new LocalPlayer(clientLevel, player), connection);
        NeroLinkRegistry.eventBus().subscribe(e -> System.out.println("[link event] " + e));
        // The chunks around the player load as it joins.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Only the nine chunks around the origin load here, unlike the game, which loads
                // every chunk within the view distance.
                ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, level.getChunk(x, z));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Screen shown = null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line);
                // A capture runs on its own thread and has the client do each step: the game's frame loop
                // would keep going meanwhile.
                while (CaptureSession.running()) {
                    host.mc.runTick();
                    Thread.sleep(50);
                }
            } catch (RuntimeException | IOException e) {
                System.out.println("error: " + e);
            }
            host.player.messages.forEach(System.out::println);
            host.player.messages.clear();
            if (host.mc.gui.screen != shown) {
                shown = host.mc.gui.screen;
                System.out.println("[screen] " + (shown == null ? "closed" : shown.getClass().getSimpleName()));
            }
        }
        for (ServerLevel l : host.server.getAllLevels()) {
            l.save();
            // The levels are saved only when the input ends, unlike the game, whose server also
            // autosaves while it runs.
            l.getDataStorage().saveAndJoin();
        }
    }

    private void run(String line) throws IOException {
        if (line.startsWith("/")) {
            // The client's connection: its client commands first, the rest to the server.
            mc.getConnection().sendCommand(line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(id(a[1]));
                if (item == null) {
                    throw new IllegalArgumentException("unknown item " + a[1]);
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                System.out.println("holding " + a[1]);
            }
            case "place" -> place(a[1], pos(a, 2), a.length > 5 ? face(a[5]) : Direction.UP);
            case "use" -> {
                player.setShiftKeyDown(line.endsWith(" sneak"));
                System.out.println("use -> " + (a[1].equals("air") ? useInAir() : use(a)));
                player.setShiftKeyDown(false);
            }
            case "break" -> System.out.println("broken: " + level.playerDestroyBlock(player, pos(a, 1)));
            case "drop" -> {
                ItemStack stack = player.getMainHandItem();
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("nothing in hand to drop");
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // The game spawns a thrown stack just below the eyes and gives it speed along the
                // look; here it starts at rest at the feet.
                ItemEntity thrown = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), stack);
                thrown.setPickUpDelay(40);
                level.addFreshEntity(thrown);
                System.out.println("dropped " + stack);
            }
            case "tick" -> {
                List<ItemEntity> lying = items();
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    // Only this level ticks and only END_SERVER_TICK fires, unlike the game, which
                    // ticks every level between Fabric's START_SERVER_TICK and END_SERVER_TICK.
                    level.tick();
                    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                    mc.runTick();
                }
                System.out.println("game time " + level.getGameTime());
                lying.stream().filter(e -> e.isRemoved() && !e.getItem().isEmpty())
                        .forEach(e -> System.out.println("picked up " + e.getItem()));
                items().forEach(e -> System.out.println("lies at " + e.getX() + " " + e.getY() + " " + e.getZ() + ": "
                        + e.getItem()));
            }
            case "look" -> {
                BlockPos pos = pos(a, 1);
                System.out.println(level.getBlockState(pos));
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) {
                    System.out.println(be.saveCustomOnly(null));
                }
            }
            case "click" -> System.out.println("click -> " + mc.mouseHandler.click(Double.parseDouble(a[1]),
                    Double.parseDouble(a[2]),
                    a.length > 3 ? Integer.parseInt(a[3]) : InputConstants.MOUSE_BUTTON_LEFT));
            case "type" -> mc.keyboardHandler.type(line.split("\\s+", 2)[1]);
            case "key" -> System.out.println("key -> " + mc.keyboardHandler.press(a[1]));
            case "shot" -> {
                mc.gameRenderer.render();
                Screenshot.save(mc.gameRenderer.mainRenderTarget(), 1, new File(a[1]));
                System.out.println("saved " + a[1]);
            }
            case "link" -> link(a, line);
            case "display" -> display(pos(a, 1), line.split("\\s+", 5)[4]);
            case "erase" -> {
                PlayerDataErasure.erase(server, player.getUUID());
                System.out.println("erased the data of " + player.getScoreboardName());
            }
            case "join" -> {
                ServerPlayer other = new ServerPlayer(level, a[1]);
                other.setPos(0.5, 0, 0.5);
                server.getPlayerList().placeNewPlayer(other);
                System.out.println(a[1] + " joined");
            }
            default -> throw new IllegalArgumentException("unknown line " + a[0]);
        }
    }

    /** A right click on a block face, on the client first, then on the server (whose result is printed). */
    private InteractionResult use(String[] a) {
        BlockPos pos = pos(a, 1);
        Direction face = a.length > 4 && !a[4].equals("sneak") ? face(a[4]) : Direction.UP;
        BlockHitResult hit = new BlockHitResult(onFace(pos, face, 0.5), face, pos, false);
        lookAt(hit.getLocation());
        mc.level.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        return level.useItemOn(player, InteractionHand.MAIN_HAND, hit);
    }

    /** A right click at the sky: the held item's use on the client, then on the server (whose result is printed). */
    private InteractionResult useInAir() {
        Item item = player.getMainHandItem().getItem();
        if (item == null) {
            return InteractionResult.PASS;
        }
        item.use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        return item.use(level, player, InteractionHand.MAIN_HAND);
    }

    /** The item entities lying in the level. */
    private List<ItemEntity> items() {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-3e7, Level.MIN_Y, -3e7, 3e7, Level.MAX_Y, 3e7));
    }

    /** The companion's calls into the link registry, as the player: a section's snapshot or an action's result. */
    private void link(String[] a, String line) {
        if (a[1].equals("snapshot")) {
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 4; i < a.length; i++) {
                params.put(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
            }
            JsonObject snapshot = NeroLinkRegistry.snapshot(player.getUUID(), a[2], a[3], params);
            System.out.println(snapshot == null ? "no snapshots from module " + a[2] : snapshot);
        } else if (a[1].equals("action")) {
            String json = a.length > 4 ? line.split("\\s+", 5)[4] : "{}";
            LinkActionResult r = NeroLinkRegistry.execute(player.getUUID(), a[2], a[3],
                    JsonParser.parseString(json).getAsJsonObject());
            System.out.println(r.isOk() ? "ok " + r.data() : "error " + r.error() + " " + r.message());
        } else {
            throw new IllegalArgumentException("link snapshot|action ...");
        }
    }

    /**
     * The companion writes text to the display surface at pos. What the display shows lives in block-entity data
     * (a joined panel shows its corner's), so the block entities whose data changed are printed.
     */
    private void display(BlockPos pos, String text) {
        DisplaySurface surface = DisplaySurfaces.get(DisplayAddress.of(level.dimension(), pos));
        if (surface == null) {
            throw new IllegalArgumentException("no display surface at " + pos);
        }
        Map<BlockEntity, String> was = new HashMap<>();
        level.blockEntities().forEach(be -> was.put(be, be.saveCustomOnly(null).toString()));
        surface.setText(Component.literal(text));
        for (BlockEntity be : level.blockEntities()) {
            String now = be.saveCustomOnly(null).toString();
            if (!now.equals(was.get(be))) {
                BlockPos p = be.getBlockPos();
                System.out.println("shows at " + p.getX() + " " + p.getY() + " " + p.getZ() + ": " + now);
            }
        }
    }

    /**
     * Places {@code spec} ("id" or "id[prop=value,...]") at pos as the player would: clicks the given face of
     * the block it goes against with the block's item, so the item's placement (getStateForPlacement,
     * setPlacedBy) runs. The written properties ride on the stack as block-state data, as in the game. The
     * player's hand is left as it was.
     */
    private void place(String spec, BlockPos pos, Direction face) {
        int bracket = spec.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.getValue(id(bracket < 0 ? spec : spec.substring(0, bracket)));
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + spec);
        }
        Map<String, String> props = new LinkedHashMap<>();
        if (bracket >= 0) {
            for (String kv : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
                props.put(kv.substring(0, kv.indexOf('=')).strip(), kv.substring(kv.indexOf('=') + 1).strip());
            }
        }
        if (block.asItem() == null) {
            // The stand-in's few vanilla blocks (a redstone block for doors, say) have no items: set directly.
            level.setBlock(pos, new BlockItemStateProperties(props).apply(block.defaultBlockState()), Block.UPDATE_ALL);
        } else {
            // The click point lies on the face shared with the block the player clicks against; with no block
            // there (mid-air), the click goes to the empty spot itself.
            Vec3 at = onFace(pos, face, -0.5);
            BlockPos against = pos.relative(face.getOpposite());
            BlockPos clicked = level.getBlockState(against).isAir() ? pos : against;
            lookAt(at);
            ItemStack held = player.getMainHandItem();
            ItemStack stack = new ItemStack(block);
            stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(props));
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(at, face, clicked, false));
            System.out.println("place -> " + block.asItem().useOn(click));
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
        System.out.println(level.getBlockState(pos));
    }

    /** The centre of pos moved k blocks along face: 0.5 is the middle of that face, -0.5 of the opposite one. */
    private static Vec3 onFace(BlockPos pos, Direction face, double k) {
        return new Vec3(pos.getX() + 0.5 + face.getStepX() * k, pos.getY() + 0.5 + face.getStepY() * k,
                pos.getZ() + 0.5 + face.getStepZ() * k);
    }

    /** Turns the player's eyes toward the point (yaw 0 = south, pitch > 0 = down). */
    private void lookAt(Vec3 at) {
        double dx = at.x - player.getX(), dy = at.y - (player.getY() + 1.62), dz = at.z - player.getZ();
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    private static Identifier id(String s) {
        return s.contains(":") ? Identifier.parse(s) : Identifier.fromNamespaceAndPath("nerodecor", s);
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Direction face(String s) {
        return Direction.valueOf(s.toUpperCase(java.util.Locale.ROOT));
    }
}
