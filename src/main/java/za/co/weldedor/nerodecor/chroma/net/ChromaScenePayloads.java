package za.co.weldedor.nerodecor.chroma.net;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom network packets for the scene runtime.
 *
 * <p>{@link SceneState} carries a network&rsquo;s scene state, including the
 * active scene, to the players watching it.</p>
 *
 * <p>{@link ZoneMap} carries the network&rsquo;s zone map and is sent only
 * while a scene is playing.</p>
 *
 * <p>{@link SceneEdit} is the editor&rsquo;s request and rides to the server,
 * where {@link ChromaSceneEdits} applies it.</p>
 */
public final class ChromaScenePayloads {

    private ChromaScenePayloads() {
    }

    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("nerodecor", path);
    }

    /** Largest body any of these payloads reads. */
    public static final int MAX_BYTES = 8192;

    /** Wire form of one {@code SceneSyncCodec} scene-state payload. */
    public record SceneState(byte[] data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<SceneState> TYPE =
                new CustomPacketPayload.Type<>(id("chroma_scene"));

        /**
         * Write and read are symmetric length-prefixed byte arrays; the body is interpreted
         * elsewhere.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SceneState> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByteArray(p.data()),
                buf -> new SceneState(buf.readByteArray(MAX_BYTES)));

        @Override
        public CustomPacketPayload.Type<SceneState> type() {
            return TYPE;
        }
    }

    /** Wire form of one {@code SceneSyncCodec} zone-map payload. */
    public record ZoneMap(byte[] data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<ZoneMap> TYPE =
                new CustomPacketPayload.Type<>(id("chroma_zones"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ZoneMap> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByteArray(p.data()),
                buf -> new ZoneMap(buf.readByteArray(MAX_BYTES)));

        @Override
        public CustomPacketPayload.Type<ZoneMap> type() {
            return TYPE;
        }
    }

    /** Wire form of one {@link ChromaSceneEdits} editor request. */
    public record SceneEdit(byte[] data) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<SceneEdit> TYPE =
                new CustomPacketPayload.Type<>(id("chroma_scene_edit"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SceneEdit> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeByteArray(p.data()),
                buf -> new SceneEdit(buf.readByteArray(MAX_BYTES)));

        @Override
        public CustomPacketPayload.Type<SceneEdit> type() {
            return TYPE;
        }
    }

    // ---- client dispatch ---------------------------------------------------
    // The receivers are installed from outside through setClientHandlers, so
    // this class names no client code. Until then they do nothing.

    private static volatile Consumer<byte[]> clientScene = ignored -> {
    };
    private static volatile Consumer<byte[]> clientZones = ignored -> {
    };

    /** Installs the client receivers; a null receiver becomes a no-op. */
    public static void setClientHandlers(final Consumer<byte[]> scene, final Consumer<byte[]> zones) {
        // A null receiver is replaced with a no-op so dispatch never has to check for null.
        clientScene = scene == null ? ignored -> {
        } : scene;
        clientZones = zones == null ? ignored -> {
        } : zones;
    }

    /**
     * Package-private so only this package's packet registration can feed the receivers.
     */
    static void onClientScene(final byte[] data) {
        clientScene.accept(data);
    }

    static void onClientZones(final byte[] data) {
        clientZones.accept(data);
    }
}
