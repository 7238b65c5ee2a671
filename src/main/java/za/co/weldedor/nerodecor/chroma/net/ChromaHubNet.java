package za.co.weldedor.nerodecor.chroma.net;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.editor.HubAction;
import za.co.weldedor.nerodecor.chroma.editor.HubDetail;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaHubAdmin;
import za.co.weldedor.nerodecor.chroma.server.ChromaLimits;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkData;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworkStore;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaReach;
import za.co.weldedor.nerodecor.chroma.server.ChromaRole;
import za.co.weldedor.nerodecor.chroma.server.ChromaValidator;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;

/**
 * Server side of the hub screen: builds the {@link HubDetail} the open screen
 * holds on to, and applies the {@link HubAction}s it sends back. The analogue of
 * {@link ChromaEdits}, but for the network's shape rather than its voxels.
 *
 * <p>Every action runs the same checks: master switch, decode, hub visible,
 * reach plus the role {@link #required} names for the action's kind, rate limit.
 *
 * <p>Scenes reach here through {@link SceneSlots}, installed by whatever owns
 * them.
 */
public final class ChromaHubNet {

   /** How a scene slot is occupied, as far as the hub screen needs to know. */
   public interface SceneSlots {
      /** Used when no provider is installed: no slots, every change disabled. */
      SceneSlots NONE = new SceneSlots() {
         // Every read reports empty and every change reports DISABLED, so the hub screen still
         // opens when no provider is installed.
         @Override public List<HubDetail.Slot> slots(ServerLevel level, HubNetwork n) { return List.of(); }
         @Override public int active(ServerLevel level, HubNetwork n) { return -1; }
         @Override public ChromaVerdict activate(ServerLevel l, HubNetwork n, int s) { return ChromaVerdict.DISABLED; }
         @Override public ChromaVerdict rename(ServerLevel l, HubNetwork n, int s, String nm) { return ChromaVerdict.DISABLED; }
         @Override public ChromaVerdict store(ServerLevel l, HubNetwork n, int s, Scene x) { return ChromaVerdict.DISABLED; }
      };

      /** The slots, occupied or not - the detail pane lists them all. */
      List<HubDetail.Slot> slots(ServerLevel level, HubNetwork network);

      /** The armed slot, or {@code -1} when nothing is. */
      int active(ServerLevel level, HubNetwork network);

      /** Arm {@code slot}. */
      ChromaVerdict activate(ServerLevel level, HubNetwork network, int slot);

      /** Rename {@code slot}. */
      ChromaVerdict rename(ServerLevel level, HubNetwork network, int slot, String name);

      ChromaVerdict store(ServerLevel level, HubNetwork network, int slot, Scene scene);
   }

   /**
    * Volatile so a provider installed on one thread is seen by the server thread without further
    * locking.
    */
   private static volatile SceneSlots scenes = SceneSlots.NONE;

   /** Installs the scene slot provider; {@code null} restores {@link SceneSlots#NONE}. */
   public static void setSceneSlots(SceneSlots slots) {
      scenes = slots == null ? SceneSlots.NONE : slots;
   }

   /** The client-side handler for arriving details. */
   private static volatile Consumer<byte[]> clientDetail = data -> {};

   public static void setClientDetailHandler(Consumer<byte[]> handler) {
      clientDetail = handler == null ? data -> {} : handler;
   }

   /** Clientbound landing point the loader routes a detail to. */
   public static void onClientDetail(byte[] data) {
      clientDetail.accept(data);
   }

   /** Send the current detail to {@code player}. */
   public static void open(ServerPlayer player, ServerLevel level, HubNetwork network) {
      // Opening needs only VIEW; reach and rate are not checked here, unlike {@link #handle}.
      if (!ChromaValidator.checkAction(network, player.getUUID(), ChromaAction.VIEW).isOk()) {
         ChromaNetworks.tell(player, ChromaVerdict.NO_PERMISSION);
         return;
      }
      send(player, level, network, ChromaVerdict.OK);
   }

   private static void send(ServerPlayer player, ServerLevel level, HubNetwork network,
                            ChromaVerdict verdict) {
      // Read the provider once so slots and active index come from the same provider even if it is
      // swapped meanwhile.
      SceneSlots slots = scenes;
      HubDetail detail = ChromaHubAdmin.detail(network, player.getUUID(),
              ChromaLimits.fromConfig(),
              slots.slots(level, network), slots.active(level, network))
              .withNotice(verdict.isOk() ? "" : verdict.id());
      byte[] bytes = detail.encode();
      // Matches the 65536-byte cap the Detail codec reads with, so the client never receives an
      // array it would refuse.
      if (bytes.length > HubDetail.MAX_BYTES) return; // too large for the payload; nothing is sent
      ChromaNet.sendToPlayer(player, new ChromaHubNet.Detail(bytes));
   }

   /** Validate {@code data}, apply it, and answer with a fresh detail. */
   public static void handle(ServerPlayer player, byte[] data) {
      if (!(player.level() instanceof ServerLevel level)) return;
      if (!ChromaConfig.ENABLED.get()) {
         ChromaNetworks.tell(player, ChromaVerdict.DISABLED);
         return;
      }

      Optional<HubAction> decoded = HubAction.decode(data);
      // Silent so that garbage input gets no answer to probe with.
      if (decoded.isEmpty()) return; // malformed bytes say nothing

      HubAction action = decoded.get();
      ChromaNetworkStore store = ChromaNetworks.store(level);
      HubNetwork network = store.get(action.network());
      if (network == null) {
         ChromaNetworks.tell(player, ChromaVerdict.NO_NETWORK);
         return;
      }

      UUID actor = player.getUUID();
      // A player who cannot even see the network learns only NO_PERMISSION, never reach or rate
      // details.
      if (!ChromaValidator.checkAction(network, actor, ChromaAction.VIEW).isOk()) {
         ChromaNetworks.tell(player, ChromaVerdict.NO_PERMISSION);
         return;
      }

      // REFRESH changes nothing: it only needs reach, and its failures are silent.
      boolean refresh = action.kind() == HubAction.Kind.REFRESH;

      // A refresh needs only proximity; every other kind also needs the role that required() names
      // for it.
      ChromaVerdict near = refresh
              ? za.co.weldedor.nerodecor.chroma.server.ChromaReach.reach(player, network)
              : ChromaReach.mayEditFromScreen(player, level, network,
              required(action.kind()));
      if (!near.isOk()) {
         if (!refresh) ChromaNetworks.tell(player, near);
         return;
      }

      // Hub actions are charged a cost of zero, unlike ops which pay per op.
      ChromaVerdict verdict = ChromaNetworks.limiter()
              .tryAcquire(actor, 0, System.nanoTime());
      if (!verdict.isOk() && refresh) return; // a rate-limited refresh is dropped silently
      // A rate-limited non-refresh action skips apply but still falls through, so the player gets
      // the verdict inside a fresh detail.
      if (verdict.isOk()) verdict = apply(level, store, network, actor, action);

      // An action that deleted the hub has deleted the screen's subject; send no
      // detail of a network that no longer exists.
      boolean visible = store.get(action.network()) != null
              && ChromaValidator.checkAction(network, actor, ChromaAction.VIEW).isOk();
      // Visibility is rechecked after apply, since the action may have removed the actor's own
      // VIEW role.
      if (visible) send(player, level, network, verdict);
      else if (!verdict.isOk()) ChromaNetworks.tell(player, verdict);
   }

   private static ChromaVerdict apply(ServerLevel level, ChromaNetworkStore store,
                                      HubNetwork network, UUID actor, HubAction action) {
      long id = network.id();
      return switch (action.kind()) {
         case REFRESH -> ChromaVerdict.OK;
         // Admin edits mutate the network directly, so the saved data is marked dirty here; store
         // methods handle that themselves.
         case RENAME_ZONE   -> dirty(level,
                 ChromaHubAdmin.renameZone(network, actor, action.a(), action.text()));
         case SET_CHANNEL   -> dirty(level,
                 ChromaHubAdmin.setChannel(network, actor, action.a(), action.b()));
         case ADD_ZONE      -> store.addZone(id, actor, action.text(), action.b(),
                 ChromaLimits.fromConfig());
         case SCENE_ACTIVATE, SCENE_RENAME, SCENE_STORE -> scene(level, network, actor, action);
         // Setting auto-adopt to its current value answers OK without touching the store.
         case SET_AUTO_ADOPT -> network.autoAdopt() == (action.b() != 0)
                 ? ChromaVerdict.OK
                 : store.setAutoAdopt(id, actor, action.b() != 0);
         case SET_TRUST -> {
            // Wire codes 0 to 3 map to roles; any other code is rejected.
            ChromaRole role = switch (action.a()) {
               case 0 -> ChromaRole.NONE;
               case 1 -> ChromaRole.VIEWER;
               case 2 -> ChromaRole.PAINTER;
               case 3 -> ChromaRole.ADMIN;
               default -> null;
            };
            // A bad role code or missing target reports NO_PERMISSION, not BAD_OP.
            if (role == null || action.player() == null) {
               yield ChromaVerdict.NO_PERMISSION;
            } else if (role != ChromaRole.NONE
                    && network.roleOf(action.player()) == ChromaRole.NONE
                    && !ChromaReach.isKnownPlayer(level.getServer(), action.player())) {
               // A new role for a player the server has never seen is rejected.
               yield ChromaVerdict.UNKNOWN_PLAYER;
            } else {
               // Removing a role (NONE) and changing an existing member's role skip the
               // known-player check.
               yield store.setTrust(id, actor, action.player(), role);
            }
         }
      };
   }

   /** The capability {@code kind} needs, so it can be checked before touching the store. */
   private static ChromaAction required(HubAction.Kind kind) {
      // Anything not named here needs MANAGE, so a newly added kind defaults to the strictest
      // check.
      return switch (kind) {
         case REFRESH        -> ChromaAction.VIEW;
         case SET_TRUST      -> ChromaAction.TRUST;
         case SCENE_ACTIVATE, SCENE_RENAME, SCENE_STORE -> ChromaAction.PAINT;
         default             -> ChromaAction.MANAGE;
      };
   }

   /**
    * Handles the three scene kinds; any other kind reaching the default branch is treated as a
    * store.
    */
   private static ChromaVerdict scene(ServerLevel level, HubNetwork network, UUID actor,
                                      HubAction action) {
      // PAINT is checked again here, independently of required().
      ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.PAINT);
      if (!role.isOk()) return role;
      SceneSlots slots = scenes;
      // A scene that fails to decode yields a verdict, not an exception.
      return switch (action.kind()) {
         case SCENE_ACTIVATE -> slots.activate(level, network, action.a());
         case SCENE_RENAME   -> slots.rename(level, network, action.a(),
                 Scene.sanitiseName(action.text()));
         default             -> {
            ChromaResult<Scene> scene = SceneCodec.decode(action.blob());
            yield scene.isOk() ? slots.store(level, network, action.a(), scene.value())
                    : ChromaVerdict.BAD_OP;
         }
      };
   }

   /**
    * Marks the level's network data for saving only when the edit succeeded.
    */
   private static ChromaVerdict dirty(ServerLevel level, ChromaVerdict v) {
      if (v.isOk()) ChromaNetworkData.get(level).setDirty();
      return v;
   }

   // --- Payloads ------------------------------------------------------------

   /** The whole detail screen. */
   public record Detail(byte[] data) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<Detail> TYPE =
              new CustomPacketPayload.Type<>(id("chroma_hub_detail"));
      public static final StreamCodec<RegistryFriendlyByteBuf, Detail> STREAM_CODEC =
              StreamCodec.of((buf, p) -> buf.writeByteArray(p.data()),
                      buf -> new Detail(buf.readByteArray(HubDetail.MAX_BYTES)));
      @Override public CustomPacketPayload.Type<Detail> type() { return TYPE; }
   }

   /** One hub action request. */
   public record Action(byte[] data) implements CustomPacketPayload {
      public static final CustomPacketPayload.Type<Action> TYPE =
              new CustomPacketPayload.Type<>(id("chroma_hub_action"));
      public static final StreamCodec<RegistryFriendlyByteBuf, Action> STREAM_CODEC =
              StreamCodec.of((buf, p) -> buf.writeByteArray(p.data()),
                      buf -> new Action(buf.readByteArray(HubAction.MAX_BYTES)));
      @Override public CustomPacketPayload.Type<Action> type() { return TYPE; }
   }

   private ChromaHubNet() {}

   private static Identifier id(String path) {
      return Identifier.fromNamespaceAndPath("nerodecor", path);
   }
}
