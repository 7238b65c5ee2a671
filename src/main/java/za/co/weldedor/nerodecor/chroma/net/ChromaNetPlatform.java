package za.co.weldedor.nerodecor.chroma.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.platform.Services;

/**
 * A loader's ability to send one packet, found through {@link Services}.
 * Each loader ships one implementation; everything above it is shared.
 */
public interface ChromaNetPlatform {

    /** Server to client, one player. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** Client to server. */
    void sendToServer(CustomPacketPayload payload);

    /**
     * The loader's implementation, loaded lazily on first use and cached on the
     * JVM's own class-init lock.
     */
    static ChromaNetPlatform get() {
        // The holder class is only initialised here, so the service lookup runs once, on first
        // call, without explicit locking.
        return Holder.INSTANCE;
    }

    final class Holder {
        /**
         * The lookup runs during class initialisation, so a failure surfaces on the first call to
         * get().
         */
        private static final ChromaNetPlatform INSTANCE =
                Services.load(ChromaNetPlatform.class);
        private Holder() {}
    }
}
