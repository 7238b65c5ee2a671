/*
 * Declares three payloads that each carry an opaque byte array under a nerodecor identifier, with
 * a codec that writes the array length-prefixed and reads it back capped at MAX_BYTES. They hold
 * no logic. ChromaNet pairs each with its handler, and the bytes are decoded elsewhere; for
 * example, ChromaEdits decodes Ops data.
 */
package za.co.weldedor.nerodecor.chroma.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The module's payloads: bodies only, no behaviour.
 */
public final class ChromaPayloads {

   /** The largest byte array these payloads accept. */
   public static final int MAX_BYTES = 16384;

   private ChromaPayloads() {}

   /** A whole layer. */
   public record Snapshot(byte[] data) implements CustomPacketPayload {
      /**
       * Loaders route by this type, so its path must stay distinct from every other payload's.
       */
      public static final CustomPacketPayload.Type<Snapshot> TYPE =
              new CustomPacketPayload.Type<>(ChromaPayloads.id("chroma_snapshot"));
      /**
       * The cap applies only on reading: an incoming array longer than MAX_BYTES fails to decode,
       * while the writer sends whatever length it is given.
       */
      public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> STREAM_CODEC =
              StreamCodec.of(
                      (buf, p) -> buf.writeByteArray(p.data()),
                      buf -> new Snapshot(buf.readByteArray(MAX_BYTES)));
      @Override public CustomPacketPayload.Type<Snapshot> type() { return TYPE; }
   }

   /** Changes to a network. */
   public record Delta(byte[] data) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<Delta> TYPE =
              new CustomPacketPayload.Type<>(ChromaPayloads.id("chroma_delta"));
      public static final StreamCodec<RegistryFriendlyByteBuf, Delta> STREAM_CODEC =
              StreamCodec.of(
                      (buf, p) -> buf.writeByteArray(p.data()),
                      buf -> new Delta(buf.readByteArray(MAX_BYTES)));
      @Override public CustomPacketPayload.Type<Delta> type() { return TYPE; }
   }

   /** A client edit for the server to validate and apply. */
   public record Ops(byte[] data) implements CustomPacketPayload {
      /**
       * Ops is the only serverbound payload here; ChromaNet hands its bytes to ChromaEdits.handle.
       */
      public static final CustomPacketPayload.Type<Ops> TYPE =
              new CustomPacketPayload.Type<>(ChromaPayloads.id("chroma_ops"));
      public static final StreamCodec<RegistryFriendlyByteBuf, Ops> STREAM_CODEC =
              StreamCodec.of(
                      (buf, p) -> buf.writeByteArray(p.data()),
                      buf -> new Ops(buf.readByteArray(MAX_BYTES)));
      @Override public CustomPacketPayload.Type<Ops> type() { return TYPE; }
   }

   /**
    * Every id built here shares the nerodecor namespace; only the path differs.
    */
   private static Identifier id(String path) {
      return Identifier.fromNamespaceAndPath("nerodecor", path);
   }
}
