/*
 * Validates, stores, renames, clears and plays the scenes kept in a hub network's slots, and picks
 * the active scene automatically from redstone or daylight triggers. Player-facing entry points
 * check config, the rate limiter and the player's role, then delegate to store and play, which
 * work on a network already in hand. Every change to the slots is reported through
 * store.scenesChanged, and the ChromaHooks notifications come after that, only when the playing
 * slot actually changed. A scene plays only after it passes the flash check, seeded by the network
 * id, and each slot remembers a pass so the check is not repeated.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.FlashClamp;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneCodec;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.progression.DecorMilestones;

public final class ChromaScenes {

    public static final int TRIGGER_INTERVAL_TICKS = 2;

    private ChromaScenes() {}

    /**
     * Using the network id as the seed gives the same network the same flash-check outcome for the
     * same scene each time.
     */
    public static long seed(HubNetwork network) {
        return network.id();
    }

    public static ChromaVerdict checkSave(HubNetwork network, UUID actor, int slot, Scene scene) {
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.PAINT);
        if (!role.isOk()) return role;
        return checkScene(network, slot, scene);
    }

    /**
     * Checks run from cheapest to most costly: the slot, then null, then encoding, then the
     * encoded size limit, then the flash check. A scene that fails to encode or exceeds
     * SceneCodec.MAX_BYTES is BAD_SCENE.
     */
    public static ChromaVerdict checkScene(HubNetwork network, int slot, Scene scene) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        if (!SceneSlots.isSlot(slot)) return ChromaVerdict.BAD_SLOT;
        if (scene == null) return ChromaVerdict.BAD_SCENE;
        ChromaResult<byte[]> bytes = SceneCodec.encode(scene);
        if (!bytes.isOk() || bytes.value().length > SceneCodec.MAX_BYTES) {
            return ChromaVerdict.BAD_SCENE;
        }
        return FlashClamp.check(scene, seed(network)).passed()
                ? ChromaVerdict.OK : ChromaVerdict.FLASH_REJECTED;
    }

    /**
     * Runs the flash check only if the slot is not already marked as passed, and caches a pass on
     * the slot. An empty slot always fails.
     */
    static boolean clampOk(HubNetwork network, int slot) {
        SceneSlots slots = network.scenes();
        Scene scene = slots.scene(slot);
        if (scene == null) return false;
        if (slots.clampPassed(slot)) return true;
        if (FlashClamp.check(scene, seed(network)).passed()) {
            slots.markClampPassed(slot);
            return true;
        }
        return false;
    }

    public static ChromaVerdict save(ChromaNetworkStore store, long id, UUID actor,
                                     int slot, Scene scene, boolean activate, long gameTime) {
        HubNetwork network = store.get(id);
        if (network == null) return ChromaVerdict.NO_NETWORK;
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.PAINT);
        if (!role.isOk()) return role;
        return store(store, network, slot, scene, activate, gameTime);
    }

    /**
     * Assumes the caller has already checked permission. The slot is stored as clamp-passed
     * because checkScene has just run the flash check on it.
     */
    public static ChromaVerdict store(ChromaNetworkStore store, HubNetwork network, int slot,
                                      Scene scene, boolean activate, long gameTime) {
        ChromaVerdict verdict = checkScene(network, slot, scene);
        if (!verdict.isOk()) return verdict;

        long id = network.id();
        SceneSlots slots = network.scenes();
        // Read before set, because the slot may have just been overwritten.
        boolean replacingActive = slots.active() == slot;
        slots.set(slot, scene, true);

        boolean switched = false;
        // Overwriting the playing slot deactivates it and then reactivates it, so the new content
        // starts again from gameTime and listeners are told. The activate flag is honoured only
        // under MANUAL triggers; otherwise the trigger decides what plays.
        if (replacingActive) {
            slots.activate(-1, gameTime);
            slots.activate(slot, gameTime);
            switched = true;
        } else if (activate && slots.trigger() == SceneSlots.Trigger.MANUAL) {
            switched = slots.activate(slot, gameTime);
        }
        store.scenesChanged(id);
        if (switched) ChromaHooks.sceneChanged(network, slots.active(), false);
        return ChromaVerdict.OK;
    }

    /**
     * Keeps the slot's clamp-passed flag, because only the name changes and the zones are the
     * same.
     */
    public static ChromaVerdict rename(ChromaNetworkStore store, HubNetwork network,
                                       int slot, String name) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        Scene scene = network.scenes().scene(slot);
        if (scene == null) return ChromaVerdict.BAD_SLOT;
        String clean = Scene.sanitiseName(name);
        if (clean.isEmpty()) return ChromaVerdict.BAD_NAME;
        // The playing state and start tick are captured before set, and restoreActive puts them
        // back, so renaming a running scene does not restart it.
        boolean passed = network.scenes().clampPassed(slot);
        boolean playing = network.scenes().active() == slot;
        long start = network.scenes().startTick();
        network.scenes().set(slot, new Scene(clean, scene.zones()), passed);
        if (playing) network.scenes().restoreActive(slot, start);
        store.scenesChanged(network.id());
        return ChromaVerdict.OK;
    }

    public static ChromaVerdict clear(ChromaNetworkStore store, long id, UUID actor, int slot) {
        HubNetwork network = store.get(id);
        // checkAction returns NO_NETWORK for a missing id before any use of network below.
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.PAINT);
        if (!role.isOk()) return role;
        if (!SceneSlots.isSlot(slot)) return ChromaVerdict.BAD_SLOT;
        // Captured before the slot is emptied, so listeners hear that playback stopped (slot -1).
        boolean wasActive = network.scenes().active() == slot;
        network.scenes().set(slot, null, false);
        store.scenesChanged(id);
        if (wasActive) ChromaHooks.sceneChanged(network, -1, false);
        return ChromaVerdict.OK;
    }

    public static ChromaVerdict activate(ChromaNetworkStore store, long id, UUID actor,
                                         int slot, long gameTime) {
        HubNetwork network = store.get(id);
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.PAINT);
        if (!role.isOk()) return role;
        return play(store, network, slot, gameTime);
    }

    /**
     * Slot -1 stops playback and skips the slot and flash checks. Any manual play switches the
     * trigger to MANUAL, so the tick no longer overrides the choice.
     */
    public static ChromaVerdict play(ChromaNetworkStore store, HubNetwork network,
                                     int slot, long gameTime) {
        if (network == null) return ChromaVerdict.NO_NETWORK;
        long id = network.id();
        if (slot != -1) {
            if (network.scenes().scene(slot) == null) return ChromaVerdict.BAD_SLOT;
            if (!clampOk(network, slot)) return ChromaVerdict.FLASH_REJECTED;
        }
        network.scenes().setTrigger(SceneSlots.Trigger.MANUAL);
        boolean switched = network.scenes().activate(slot, gameTime);
        store.scenesChanged(id);
        if (switched) ChromaHooks.sceneChanged(network, network.scenes().active(), false);
        return ChromaVerdict.OK;
    }

    public static ChromaVerdict setTrigger(ChromaNetworkStore store, long id, UUID actor,
                                           SceneSlots.Trigger trigger,
                                           int[] redstone, int[] daylight) {
        HubNetwork network = store.get(id);
        ChromaVerdict role = ChromaValidator.checkAction(network, actor, ChromaAction.MANAGE);
        if (!role.isOk()) return role;
        // A redstone map needs one entry per signal strength, 0 through 15. A daylight map needs
        // one entry per DaylightBand. A null map leaves the existing one untouched.
        if ((redstone != null && redstone.length != 16)
                || (daylight != null && daylight.length != SceneSlots.DaylightBand.values().length)) {
            return ChromaVerdict.BAD_OP;
        }
        SceneSlots slots = network.scenes();
        slots.setTrigger(trigger);
        if (redstone != null) slots.setRedstoneMap(redstone);
        if (daylight != null) slots.setDaylightMap(daylight);
        store.scenesChanged(id);
        return ChromaVerdict.OK;
    }

    /**
     * Returns true only when the active slot really changed. A desired scene that fails the flash
     * check becomes -1, which switches the output off instead of playing it. triggerFired comes
     * before sceneChanged, and the true flag marks the change as automatic.
     */
    public static boolean evaluate(ChromaNetworkStore store, HubNetwork network,
                                   int redstone, long dayTime, long gameTime) {
        SceneSlots slots = network.scenes();
        if (slots.trigger() == SceneSlots.Trigger.MANUAL) return false;
        int want = slots.desiredSlot(redstone, dayTime);
        if (want != -1 && !clampOk(network, want)) {
            want = -1;
        }
        if (want != slots.active() && slots.activate(want, gameTime)) {
            store.scenesChanged(network.id());
            ChromaHooks.triggerFired(network, slots.trigger(), slots.active());
            ChromaHooks.sceneChanged(network, slots.active(), true);
            return true;
        }
        return false;
    }

    /**
     * A milestone is recorded only when the verdict is exactly OK.
     */
    public static ChromaVerdict save(ServerLevel level, ServerPlayer player, long id,
                                     int slot, Scene scene, boolean activate) {
        ChromaVerdict pre = precheck(player);
        if (!pre.isOk()) return pre;
        ChromaVerdict verdict = save(ChromaNetworks.store(level), id, player.getUUID(),
                slot, scene, activate, level.getGameTime());
        if (verdict == ChromaVerdict.OK) DecorMilestones.sceneAuthored(player);
        return verdict;
    }

    public static ChromaVerdict activate(ServerLevel level, ServerPlayer player,
                                         long id, int slot) {
        ChromaVerdict pre = precheck(player);
        if (!pre.isOk()) return pre;
        return activate(ChromaNetworks.store(level), id, player.getUUID(), slot, level.getGameTime());
    }

    /**
     * A disabled feature is rejected before it costs the player a rate-limit token. One token is
     * spent per call.
     */
    private static ChromaVerdict precheck(ServerPlayer player) {
        if (!ChromaConfig.ENABLED.get()) return ChromaVerdict.DISABLED;
        return ChromaNetworks.limiter().tryAcquire(player.getUUID(), 1, System.nanoTime());
    }

    public static long dayTime(ServerLevel level) {
        return level.getDefaultClockTime();
    }

    /**
     * Gives 0 for an unloaded anchor rather than reading neighbours at an unloaded position.
     */
    public static int redstone(ServerLevel level, HubNetwork network) {
        BlockPos anchor = new BlockPos(network.anchorX(), network.anchorY(), network.anchorZ());
        return level.isLoaded(anchor) ? level.getBestNeighborSignal(anchor) : 0;
    }

    /**
     * Without force, runs only on even game times: tick 101 is skipped and tick 102 evaluates.
     */
    public static void tick(ServerLevel level, boolean force) {
        long gameTime = level.getGameTime();
        if (!force && (gameTime % TRIGGER_INTERVAL_TICKS) != 0L) return;
        ChromaNetworkStore store = ChromaNetworks.store(level);
        // -1 marks the day time as not read yet, so it is fetched at most once per call, and only
        // if some network reaches evaluation.
        long day = -1L;
        for (HubNetwork network : store.all()) {
            // Inactive networks, manual networks and networks whose anchor is unloaded are
            // skipped.
            if (!network.active() || network.scenes().trigger() == SceneSlots.Trigger.MANUAL) continue;
            BlockPos anchor = new BlockPos(network.anchorX(), network.anchorY(), network.anchorZ());
            if (!level.isLoaded(anchor)) continue;
            if (day < 0L) day = dayTime(level);
            evaluate(store, network, level.getBestNeighborSignal(anchor), day, gameTime);
        }
    }
}
