package za.co.weldedor.nerodecor.chroma.server;

import static org.junit.jupiter.api.Assertions.*;
import static za.co.weldedor.nerodecor.chroma.server.ChromaVerdict.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.ChromaOp;
import za.co.weldedor.nerodecor.chroma.ChromaOpBatch;
import za.co.weldedor.nerodecor.chroma.RelativePos;

/** Server rules: roles, rate limits, and the network store's link, unlink and paint rules. */
class ChromaServerRulesTest {

    private static final UUID OWNER = new UUID(1, 1);
    private static final UUID VIEWER = new UUID(2, 2);
    private static final UUID PAINTER = new UUID(3, 3);
    private static final UUID ADMIN = new UUID(4, 4);
    private static final UUID STRANGER = new UUID(5, 5);
    private static final long SEC = 1_000_000_000L;
    private static final ChromaLimits LIMITS = ChromaLimits.DEFAULTS;

    /** Hub 1 at (100, 64, 100), 16 blocks a side (offsets -8..7), with a viewer, a painter and an admin. */
    private static ChromaNetworkStore store() {
        ChromaNetworkStore store = new ChromaNetworkStore();
        HubNetwork hub = store.create(1L, OWNER, 100, 64, 100, 16, 16, 16);
        hub.setTrust(VIEWER, ChromaRole.VIEWER);
        hub.setTrust(PAINTER, ChromaRole.PAINTER);
        hub.setTrust(ADMIN, ChromaRole.ADMIN);
        return store;
    }

    @Test
    void rolesGateEachAction() {
        HubNetwork hub = store().get(1L);
        assertEquals(OK, ChromaValidator.checkAction(hub, VIEWER, ChromaAction.VIEW));
        assertEquals(NO_PERMISSION, ChromaValidator.checkAction(hub, VIEWER, ChromaAction.PAINT));
        assertEquals(OK, ChromaValidator.checkAction(hub, PAINTER, ChromaAction.PAINT));
        assertEquals(NO_PERMISSION, ChromaValidator.checkAction(hub, PAINTER, ChromaAction.LINK));
        assertEquals(OK, ChromaValidator.checkAction(hub, ADMIN, ChromaAction.MANAGE));
        assertEquals(NO_PERMISSION, ChromaValidator.checkAction(hub, ADMIN, ChromaAction.TRUST));
        assertEquals(OK, ChromaValidator.checkAction(hub, OWNER, ChromaAction.TRUST));
        assertEquals(NO_PERMISSION, ChromaValidator.checkAction(hub, STRANGER, ChromaAction.VIEW));
        assertEquals(NO_NETWORK, ChromaValidator.checkAction(null, OWNER, ChromaAction.VIEW));

        assertEquals(OK, ChromaValidator.checkTrust(hub, OWNER, STRANGER, ChromaRole.ADMIN));
        assertEquals(OK, ChromaValidator.checkTrust(hub, OWNER, PAINTER, ChromaRole.NONE), "revoke");
        assertEquals(NO_PERMISSION, ChromaValidator.checkTrust(hub, ADMIN, STRANGER, ChromaRole.VIEWER));
        assertEquals(NO_PERMISSION, ChromaValidator.checkTrust(hub, OWNER, OWNER, ChromaRole.VIEWER));
        assertEquals(NO_PERMISSION, ChromaValidator.checkTrust(hub, OWNER, STRANGER, ChromaRole.OWNER));
        for (int i = 0; i < 61; i++) hub.setTrust(new UUID(9, i), ChromaRole.VIEWER);
        assertEquals(64, hub.trusted().size());
        assertEquals(TRUST_CAP, ChromaValidator.checkTrust(hub, OWNER, STRANGER, ChromaRole.VIEWER));
        assertEquals(OK, ChromaValidator.checkTrust(hub, OWNER, VIEWER, ChromaRole.ADMIN), "changing a member is no new entry");

        assertEquals(ZONE_CAP, ChromaValidator.checkAddZone(hub, ADMIN, "Stage", 0,
            new ChromaLimits(true, 16, 16, 16, 4096, 8, 1, 4096)));
        assertEquals(BAD_CHANNEL, ChromaValidator.checkAddZone(hub, ADMIN, "Stage", 16, LIMITS));
        assertEquals(BAD_NAME, ChromaValidator.checkAddZone(hub, ADMIN, " \u00a7a \u0000 ", 0, LIMITS));
        assertEquals("Main Stage", ChromaValidator.sanitiseZoneName("  Main \t \u00a7cStage\u0000 ").orElseThrow());
        assertEquals(OK, ChromaValidator.checkVolumeSize(64, 1, 64));
        assertEquals(VOLUME_TOO_LARGE, ChromaValidator.checkVolumeSize(65, 1, 1));
        assertEquals(VOLUME_TOO_LARGE, ChromaValidator.checkVolumeSize(1, 0, 1));
        assertEquals(HUB_CAP, ChromaValidator.checkNewHub(8, LIMITS));
        assertEquals(DISABLED, ChromaValidator.checkNewHub(0, LIMITS.withEnabled(false)));

        hub.orphan(1000L);
        assertEquals(NO_PERMISSION, ChromaValidator.checkAction(hub, OWNER, ChromaAction.VIEW), "an orphan has no owner");
    }

    @Test
    void tokenBucketRefillsOverTime() {
        TokenBucket b = new TokenBucket(8, 1024, 0); // one token per 128 ns
        assertTrue(b.canTake(8, 0));
        assertTrue(b.tryTake(8, 0), "canTake spends nothing");
        assertFalse(b.tryTake(1, 0));
        assertFalse(b.tryTake(1, 127));
        assertTrue(b.tryTake(1, 128));
        assertFalse(b.tryTake(1, 0), "a clock going back adds nothing");
        assertFalse(b.tryTake(9, 100_000), "more than the capacity never passes");
        assertTrue(b.isFull(100_000));
        assertThrows(IllegalArgumentException.class, () -> new TokenBucket(0, SEC, 0));
    }

    @Test
    void rateLimiterNeedsBothBuckets() {
        ChromaRateLimiter limiter = new ChromaRateLimiter(2, 100);
        assertEquals(OK, limiter.tryAcquire(PAINTER, 60, 0));
        assertEquals(RATE_LIMITED, limiter.tryAcquire(PAINTER, 60, 1), "ops bucket short");
        assertEquals(OK, limiter.tryAcquire(PAINTER, 40, 2), "the refusal spent no edit");
        assertEquals(RATE_LIMITED, limiter.tryAcquire(PAINTER, 0, 3), "edits bucket empty");
        assertEquals(OK, limiter.tryAcquire(ADMIN, 100, 3), "per player");
        assertEquals(OK, limiter.tryAcquire(PAINTER, 0, 3 + SEC / 2));
        assertEquals(RATE_LIMITED, limiter.tryAcquire(PAINTER, -1, 10 * SEC));
        assertEquals(RATE_LIMITED, limiter.tryAcquire(null, 0, 10 * SEC));
        limiter.forget(ADMIN);
        assertEquals(OK, limiter.tryAcquire(ADMIN, 100, 4), "forgotten players start full");

        ChromaRateLimiter floor = new ChromaRateLimiter(0, 0);
        assertEquals(OK, floor.tryAcquire(OWNER, 1, 0));
        assertEquals(RATE_LIMITED, floor.tryAcquire(OWNER, 0, 1));
    }

    @Test
    void linkAndUnlinkFollowTheRules() {
        ChromaNetworkStore store = store();
        int[] changes = {0};
        store.onChange(() -> changes[0]++);
        store.drainTouched();
        assertEquals(OK, store.link(1L, ADMIN, 107, 64, 92, true, LIMITS));
        HubNetwork hub = store.get(1L);
        assertTrue(hub.isLinkedOffset(RelativePos.pack(7, 0, -8)));
        assertEquals(0, hub.paletteIndexAt(RelativePos.pack(7, 0, -8)));
        assertEquals(1L, store.claimant(107, 64, 92));
        assertEquals(1, changes[0]);
        assertEquals(java.util.Set.of(1L), store.drainTouched());

        assertEquals(ALREADY_LINKED, store.link(1L, ADMIN, 107, 64, 92, true, LIMITS));
        assertEquals(NO_PERMISSION, store.link(1L, PAINTER, 101, 64, 100, true, LIMITS));
        assertEquals(NOT_CAPABLE, store.link(1L, ADMIN, 101, 64, 100, false, LIMITS));
        assertEquals(OUT_OF_VOLUME, store.link(1L, ADMIN, 108, 64, 100, true, LIMITS));
        assertEquals(OUT_OF_VOLUME, store.link(1L, ADMIN, 100, 64, 91, true, LIMITS));
        assertEquals(BLOCK_CAP, store.link(1L, ADMIN, 101, 64, 100, true, LIMITS.withMaxBlocks(1)));
        assertEquals(DISABLED, store.link(1L, ADMIN, 101, 64, 100, true, LIMITS.withEnabled(false)));
        assertEquals(NO_NETWORK, store.link(9L, ADMIN, 101, 64, 100, true, LIMITS));
        store.create(2L, OWNER, 104, 64, 96, 16, 16, 16);
        assertEquals(CLAIMED_BY_OTHER_HUB, store.link(2L, OWNER, 107, 64, 92, true, LIMITS));
        assertEquals(1, hub.size());

        assertEquals(NO_PERMISSION, store.unlink(1L, PAINTER, 107, 64, 92));
        assertEquals(NOT_LINKED, store.unlink(1L, ADMIN, 106, 64, 92));
        assertEquals(OK, store.unlink(1L, ADMIN, 107, 64, 92));
        assertEquals(0, hub.size());
        assertEquals(0L, store.claimant(107, 64, 92));
        assertEquals(OK, store.link(2L, OWNER, 107, 64, 92, true, LIMITS), "the freed block can join another hub");

        assertEquals(OK, store.link(1L, OWNER, 100, 64, 100, true, LIMITS));
        store.deactivate(1L, 5000L);
        assertEquals(0L, store.claimant(100, 64, 100), "an inactive hub holds no claims");
        assertEquals(INACTIVE, store.link(1L, OWNER, 101, 64, 100, true, LIMITS));
    }

    @Test
    void purgedDormantNetworksAreReportedToTheSync() {
        ChromaNetworkStore store = store();
        store.deactivate(1L, 5000L);
        store.drainTouched();
        assertEquals(0, store.purgeInactive(6000L, 1000L), "kept until the retention has passed");
        assertEquals(1, store.purgeInactive(6001L, 1000L));
        assertNull(store.get(1L));
        assertEquals(java.util.Set.of(1L), store.drainTouched());
    }

    @Test
    void applyOpsIsAllOrNothing() {
        ChromaNetworkStore store = store();
        HubNetwork hub = store.get(1L);
        int a = RelativePos.pack(1, 0, 0);
        int b = RelativePos.pack(0, 0, -1);
        int loose = RelativePos.pack(2, 0, 0);
        store.link(1L, OWNER, 101, 64, 100, true, LIMITS);
        store.link(1L, OWNER, 100, 64, 99, true, LIMITS);
        store.addZone(1L, OWNER, "Stage", 3, LIMITS);
        ChromaColor red = ChromaColor.of(255, 0, 0);

        assertEquals(OK, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(0, red), ChromaOp.setIndex(a, 0),
            ChromaOp.assignZone(b, 1), ChromaOp.assignZone(a, 1), ChromaOp.setIndex(a, 0)), pos -> true));
        assertEquals(red, hub.palette().get(0));
        assertEquals(List.of(0, 1), List.of(hub.paletteIndexAt(a), hub.zoneAt(a)));
        assertEquals(1, hub.zoneAt(b));

        ChromaColor blue = ChromaColor.of(0, 0, 255);
        long protectedPos = ChromaPos.pack(100, 64, 99);
        assertEquals(BAD_OP, store.applyOps(1L, PAINTER, batch(ChromaOp.setIndex(a, 1)), pos -> true), "index 1 does not exist yet");
        assertEquals(BAD_OP, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(2, blue)), pos -> true), "gap");
        assertEquals(NOT_LINKED, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(1, blue),
            ChromaOp.setIndex(a, 1), ChromaOp.setIndex(loose, 1)), pos -> true));
        assertEquals(BAD_ZONE, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(1, blue), ChromaOp.assignZone(a, 2)), pos -> true));
        assertEquals(PROTECTED, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(1, blue), ChromaOp.setIndex(b, 1)),
            pos -> pos != protectedPos));
        assertEquals(NO_PERMISSION, store.applyOps(1L, VIEWER, batch(ChromaOp.setIndex(a, 0)), pos -> true));
        assertEquals(NO_NETWORK, store.applyOps(9L, PAINTER, batch(ChromaOp.setIndex(a, 0)), pos -> true));
        assertEquals(1, hub.palette().size(), "no refused batch wrote its palette op");
        assertEquals(0, hub.paletteIndexAt(b));

        assertEquals(OK, store.applyOps(1L, PAINTER, batch(ChromaOp.setPaletteEntry(1, blue), ChromaOp.setIndex(b, 1)), pos -> true));
        assertEquals(List.of(1, 1), List.of(hub.paletteIndexAt(b), hub.zoneAt(b)), "painting keeps the zone");
        store.deactivate(1L, 1L);
        assertEquals(INACTIVE, store.applyOps(1L, OWNER, batch(ChromaOp.setIndex(a, 0)), pos -> true));
    }

    private static ChromaOpBatch batch(ChromaOp... ops) {
        return ChromaOpBatch.of(List.of(ops)).value();
    }
}
