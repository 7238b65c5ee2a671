// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers, and sending to the server. The
// example host connects the client in this JVM as one server player (connect()). The server answers a payload
// within send(); such an answer reaches the client on its next tick (Minecraft#runTick), as over a real connection
// it arrives after the client's own work, while other payloads from the server are handed over at once.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile ServerPlayer connected;
    /** Set while the server handles a payload the client sent. */
    private static final ThreadLocal<Boolean> SENDING = ThreadLocal.withInitial(() -> false);

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type.id(), handler);
    }

    public static void send(CustomPacketPayload payload) {
        CustomPacketPayload received = PayloadTypeRegistry.playC2S().transmit(payload);
        ServerPlayer player = connected;
        // With no connected player the payload is dropped silently here; Fabric's send throws
        // IllegalStateException when not in game.
        if (player != null) {
            SENDING.set(true);
            try {
                ServerPlayNetworking.receive(player, received);
            } finally {
                SENDING.set(false);
            }
        }
    }

    /** Joins the client to the server as {@code player}. */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    @Nullable
    public static ServerPlayer connectedPlayer() {
        return connected;
    }

    /** A payload from the server: handed to its type's receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler =
                (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        Minecraft client = Minecraft.getInstance();
        if (handler != null && SENDING.get() && client != null) {
            client.schedule(() -> handler.receive(payload, new Context()));
        } else if (handler != null) {
            handler.receive(payload, new Context());
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Empty here; Fabric's Context gives the client, player and response sender.
     */
    public record Context() {
    }
}
