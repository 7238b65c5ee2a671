package za.co.weldedor.nerodecor.platform;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadFlow;

import za.co.weldedor.nerodecor.chroma.net.ChromaNet;
import za.co.weldedor.nerodecor.chroma.net.ChromaNetPlatform;

/**
 * Forge implementation of {@link ChromaNetPlatform}.
 *
 * A single bidirectional play channel is built with the
 * {@code ChannelBuilder} API, and every clientbound and serverbound
 * descriptor from {@link ChromaNet} is registered on it. Packets are
 * sent through the channel's {@code send(payload, target)} method.
 */
public final class ForgeChromaNet implements ChromaNetPlatform {

    private static Channel<CustomPacketPayload> channel;

    /** Builds the chroma channel and registers every chroma payload on it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void register() {
        // The raw cast lets payloads of differing concrete types share one flow typed on
        // CustomPacketPayload.
        PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> play =
                (PayloadFlow) ChannelBuilder.named(Identifier.fromNamespaceAndPath("nerodecor", "chroma"))
                        .payloadChannel()
                        .play()
                        .bidirectional();

        // Clientbound descriptors are added before serverbound ones; the order and count of
        // addMain calls must match on both sides of the connection.
        for (ChromaNet.Clientbound<?> cb : ChromaNet.clientbound()) clientbound(play, cb);
        for (ChromaNet.Serverbound<?> sb : ChromaNet.serverbound()) serverbound(play, sb);

        // The channel is assigned only after every payload is added, so sends made before
        // register() finishes are silently dropped by the null checks below.
        channel = play.build();
    }

    /**
     * Binds the descriptor's type parameter so its codec and handler agree; the Forge context is
     * discarded.
     */
    private static <T extends CustomPacketPayload> void clientbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> play, ChromaNet.Clientbound<T> cb) {
        play.addMain(
                cb.type(),
                cb.codec(),
                (T payload, CustomPayloadEvent.Context context) -> cb.handler().accept(payload));
    }

    private static <T extends CustomPacketPayload> void serverbound(
            PayloadFlow<RegistryFriendlyByteBuf, CustomPacketPayload> play, ChromaNet.Serverbound<T> sb) {
        // Packets whose sender is not a ServerPlayer, such as those arriving on the client, are
        // ignored without calling the handler.
        play.addMain(
                sb.type(),
                sb.codec(),
                (T payload, CustomPayloadEvent.Context context) -> {
                    // Only handle packets that actually came from a player
                    if (context.getSender() instanceof ServerPlayer player) {
                        sb.handler().accept(payload, player);
                    }
                });
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Does nothing when register() has not run yet.
        if (channel != null) channel.send(payload, PacketDistributor.PLAYER.with(player));
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        if (channel != null) channel.send(payload, PacketDistributor.SERVER.noArg());
    }
}
