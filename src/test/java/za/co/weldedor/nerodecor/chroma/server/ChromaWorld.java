package za.co.weldedor.nerodecor.chroma.server;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerodecor.TestWorld;
import za.co.weldedor.nerodecor.chroma.net.ChromaSync;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/** The host's world with a stone floor at y 0 and operators standing on it; the client in this JVM plays the first. */
final class ChromaWorld extends TestWorld {
    /**
     * The player the in-JVM client plays, so send() speaks as op until another player is
     * connected.
     */
    final ServerPlayer op;
    /** The sync clock (ns); each {@link #sync()} moves it past the flush and light intervals. */
    private long clock = System.nanoTime();

    static {
        // The client entry (the clientbound receivers), and the client the colour layer lives in.
        TestMod.bootClient();
        // Another test setup may already have made the client; that one is reused rather than
        // replaced.
        if (Minecraft.getInstance() == null) {
            new Minecraft(new java.io.File(System.getProperty("java.io.tmpdir")));
        }
    }

    ChromaWorld(Path world) {
        super(world);
        floor(40, 12);
        op = join("op", 4);
        // Connects the client as op; send() depends on this.
        ClientPlayNetworking.connect(op);
    }

    /** A linker in p's hand, bound to the hub at (x, 1, z) by a sneak-click on it. */
    void bind(ServerPlayer p, int x, int z) {
        // A fresh linker each time, so any binding p's hand held before is replaced; the sneak
        // makes the click bind to the hub.
        use(p, new ItemStack(ChromaContent.LINKER.get()), new BlockPos(x, 1, z), true);
    }

    static void hold(ServerPlayer p, ItemLike item) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** A right-click on the top face of pos with what p holds. */
    InteractionResult use(ServerPlayer p, BlockPos pos, boolean sneak) {
        // Uses the stack in the hand itself, so whatever the click writes to it stays on the held
        // item.
        return use(p, p.getMainHandItem(), pos, sneak);
    }

    /** A right-click in the air. */
    InteractionResult useInAir(ServerPlayer p) {
        return p.getMainHandItem().getItem().use(level, p, InteractionHand.MAIN_HAND);
    }

    /** The client (playing op) sends a payload to the server. */
    static void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    /** One server tick whose Chroma sync runs a watcher scan a second later than the last one. */
    void sync() {
        level.tick();
        // Each call moves the clock one second, e.g. three calls put it 3 s past the start.
        ChromaSync.tickLevel(level, clock += 1_000_000_000L, true);
    }
}
