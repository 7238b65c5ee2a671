package za.co.weldedor.nerodecor.platform;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.net.ChromaNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaNetPlatform;

/**
 * Fabric implementation of {@link ChromaNetPlatform}.
 *
 * Every clientbound and serverbound descriptor from {@link ChromaNet} is registered with Fabric's
 * payload type registry, as {@link ForgeChromaNet} does on its channel. The server receivers are
 * registered by {@link #registerCommon()}; the client receivers by {@link #registerClient()}, from
 * the client entry point only, because their handlers run client code.
 */
public final class FabricChromaNet implements ChromaNetPlatform {

    /** Registers every chroma payload type both ways, and the server receivers. */
    public static void registerCommon() {
        // Both sides must know every type, so the types are registered wherever this runs.
        for (ChromaNet.Clientbound<?> cb : ChromaNet.clientbound()) clientboundType(cb);
        // Serverbound types and their receivers are registered together, and each handler gets the
        // sending player from the context.
        for (ChromaNet.Serverbound<?> sb : ChromaNet.serverbound()) serverbound(sb);
    }

    /** Registers the client receivers; call after {@link #registerCommon()}, on the client only. */
    public static void registerClient() {
        // Only the receivers are added here; registering the types again is left to
        // registerCommon.
        for (ChromaNet.Clientbound<?> cb : ChromaNet.clientbound()) clientbound(cb);
    }

    /** Binds the descriptor's type parameter so its type and codec agree; the receiver comes later, on the client. */
    private static <T extends CustomPacketPayload> void clientboundType(ChromaNet.Clientbound<T> cb) {
        PayloadTypeRegistry.playS2C().register(cb.type(), cb.codec());
    }

    private static <T extends CustomPacketPayload> void serverbound(ChromaNet.Serverbound<T> sb) {
        PayloadTypeRegistry.playC2S().register(sb.type(), sb.codec());
        // A global receiver serves every player's connection, not just one.
        ServerPlayNetworking.registerGlobalReceiver(sb.type(),
                (payload, context) -> sb.handler().accept(payload, context.player()));
    }

    private static <T extends CustomPacketPayload> void clientbound(ChromaNet.Clientbound<T> cb) {
        // Client handlers get the payload alone, since there is no sending player on this side.
        ClientPlayNetworking.registerGlobalReceiver(cb.type(), (payload, context) -> cb.handler().accept(payload));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // The payload's type must be one of those registered in registerCommon.
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }
}
