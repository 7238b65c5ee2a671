package za.co.weldedor.nerodecor.chroma.net;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.client.ChromaClientSync;
import za.co.weldedor.nerodecor.content.block.holo.net.HoloNet;
import za.co.weldedor.nerodecor.content.block.holo.net.HoloSignEditPayload;

/**
 * The whole set of the module's packets: what exists, which way it flows,
 * and what happens when one arrives.
 *
 * <p>A loader's job is to register this list, route to it, and implement
 * {@link ChromaNetPlatform}; the payloads and handlers never learn which loader
 * is running.
 */
public final class ChromaNet {

    /** A clientbound payload and the client-side work it causes. */
    public record Clientbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            Consumer<T> handler) {
    }

    /** A serverbound payload and the server-side authority that answers it. */
    public record Serverbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {
    }

    private ChromaNet() {}

    /** The clientbound packets, for the loaders to route to. */
    public static List<Clientbound<?>> clientbound() {
        // Both lists come from List.of and are immutable, so loaders cannot alter the packet set.
        return CLIENTBOUND;
    }

    /** The serverbound packets, for the loaders to route to. */
    public static List<Serverbound<?>> serverbound() {
        return SERVERBOUND;
    }

    /**
     * Every clientbound packet. Handlers reference client classes only inside
     * lambda bodies, which never run on a server, so this list is loadable
     * everywhere.
     */
    private static final List<Clientbound<?>> CLIENTBOUND = List.of(
            new Clientbound<>(ChromaPayloads.Snapshot.TYPE,
                    ChromaPayloads.Snapshot.STREAM_CODEC,
                    p -> ChromaClientSync.onSnapshot(p.data())),
            new Clientbound<>(ChromaPayloads.Delta.TYPE,
                    ChromaPayloads.Delta.STREAM_CODEC,
                    p -> ChromaClientSync.onDelta(p.data())),
            new Clientbound<>(ChromaHubNet.Detail.TYPE,
                    ChromaHubNet.Detail.STREAM_CODEC,
                    p -> ChromaHubNet.onClientDetail(p.data())),
            new Clientbound<>(ChromaScenePayloads.SceneState.TYPE,
                    ChromaScenePayloads.SceneState.STREAM_CODEC,
                    p -> ChromaScenePayloads.onClientScene(p.data())),
            new Clientbound<>(ChromaScenePayloads.ZoneMap.TYPE,
                    ChromaScenePayloads.ZoneMap.STREAM_CODEC,
                    p -> ChromaScenePayloads.onClientZones(p.data())));

    /**
     * Each handler receives the sending player; authority checks live inside the handlers, not in
     * the loader.
     */
    private static final List<Serverbound<?>> SERVERBOUND = List.of(
            new Serverbound<>(ChromaPayloads.Ops.TYPE,
                    ChromaPayloads.Ops.STREAM_CODEC,
                    (p, player) -> ChromaEdits.handle(player, p.data())),
            new Serverbound<>(HoloSignEditPayload.TYPE,
                    HoloSignEditPayload.STREAM_CODEC,
                    HoloNet::handleEdit),
            new Serverbound<>(ChromaHubNet.Action.TYPE,
                    ChromaHubNet.Action.STREAM_CODEC,
                    (p, player) -> ChromaHubNet.handle(player, p.data())),
            new Serverbound<>(ChromaScenePayloads.SceneEdit.TYPE,
                    ChromaScenePayloads.SceneEdit.STREAM_CODEC,
                    (p, player) -> ChromaSceneEdits.handle(player, p.data())));

    /** Send a clientbound packet to one player (server only). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Resolves the loader implementation on the first send; there is no fallback if none is
        // found.
        ChromaNetPlatform.get().sendToPlayer(player, payload);
    }

    /** Send a serverbound packet from the client. */
    public static void sendToServer(CustomPacketPayload payload) {
        ChromaNetPlatform.get().sendToServer(payload);
    }
}
