// The example host: stands in for the game around the mod. It loads the mod through the entrypoints in
// fabric.mod.json (doing the Fabric loader's part), starts a stand-in server with one level whose world folder is
// the first argument and one operator player in it, then reads lines from standard input and prints what the
// player would see. Lines:
//   /<command>                                  chat command: client commands first, then the server's
//   give <item>                                 puts the item in the main hand
//   place <block>[props] <x> <y> <z> [face]     places the block through its item, the player clicking that face
//                                               of the block it goes against (default up: on top of the one below)
//   use <x> <y> <z> [face] [sneak]              right-clicks the block's face with the main hand
//   break <x> <y> <z>                           breaks the block as the player
//   tick [n]                                    runs n server ticks (default 1)
//   look <x> <y> <z>                            prints the block state and the block entity's saved data
// Ids without a namespace are nerodecor's. <x> <y> <z> of place is where the block goes. The player stands at
// 0.5 0 0.5 and turns to look at the point it clicks, so placement reads its look as the game does.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ExampleHost {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;

    private ExampleHost(Path world) {
        server = new MinecraftServer(world);
        level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        player = new ServerPlayer(level, "Player");
        player.setPermissionLevel(4);
        player.setPos(0.5, 0, 0.5);
        server.getPlayerList().placeNewPlayer(player);
    }

    public static void main(String[] args) throws Exception {
        entrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        // The client in the same JVM starts here, once the mod's client entry is written.
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                host.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            host.player.messages.forEach(System.out::println);
            host.player.messages.clear();
        }
        for (ServerLevel l : host.server.getAllLevels()) {
            l.getDataStorage().saveAndJoin();
        }
    }

    /** What the Fabric loader does with an entrypoint list of fabric.mod.json: makes each class and runs it. */
    static <T> void entrypoints(String key, Class<T> type, Consumer<T> run) throws Exception {
        try (Reader r = new InputStreamReader(ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(key)) {
                for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                    run.accept(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
                }
            }
        }
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            // Client commands get the line first once the client is here; then the server's dispatcher.
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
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
                BlockPos pos = pos(a, 1);
                Direction face = a.length > 4 && !a[4].equals("sneak") ? face(a[4]) : Direction.UP;
                BlockHitResult hit = new BlockHitResult(onFace(pos, face, 0.5), face, pos, false);
                lookAt(hit.getLocation());
                player.setShiftKeyDown(line.endsWith(" sneak"));
                System.out.println("use -> " + level.useItemOn(player, InteractionHand.MAIN_HAND, hit));
                player.setShiftKeyDown(false);
            }
            case "break" -> System.out.println("broken: " + level.playerDestroyBlock(player, pos(a, 1)));
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    level.tick();
                    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                }
                System.out.println("game time " + level.getGameTime());
            }
            case "look" -> {
                BlockPos pos = pos(a, 1);
                System.out.println(level.getBlockState(pos));
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) {
                    System.out.println(be.saveCustomOnly(null));
                }
            }
            default -> throw new IllegalArgumentException("unknown line " + a[0]);
        }
    }

    /**
     * Places {@code spec} ("id" or "id[prop=value,...]") at pos as the player would: clicks the given face of
     * that spot with the block's item, so the item's placement (getStateForPlacement, setPlacedBy) runs. The
     * written properties ride on the stack as block-state data, as in the game. The player's hand is left as it was.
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
            // The click point lies on the face shared with the block the player clicks against.
            Vec3 at = onFace(pos, face, -0.5);
            lookAt(at);
            ItemStack held = player.getMainHandItem();
            ItemStack stack = new ItemStack(block);
            stack.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(props));
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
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
