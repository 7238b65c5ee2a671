package za.co.weldedor.nerodecor.content.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import za.co.weldedor.nerodecor.registry.collections.LabGantryConduitsBlocks;

/**
 * The invisible entity a player rides while sitting on a chair or stool. It lives only while
 * someone sits on it: it leaves when its rider gets off or the block under it is gone.
 */
public class SeatEntity extends Entity {
    /**
     * The seat holds no state, so there is nothing to set up beyond what Entity does.
     */
    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    // A seat keeps no data of its own, neither synced nor saved.
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /**
     * Nothing is read or written, so a reloaded seat comes back with no rider, and tick then
     * removes it on the server.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * Seats {@code player} on the block at {@code pos}, {@code seatY} blocks above its floor.
     * False when nothing changed: on the client, for a player already riding something, or when
     * someone already sits there.
     */
    public static boolean sit(Level level, BlockPos pos, Player player, double seatY) {
        // Only the server spawns seats; the client sees the ride through the usual entity sync.
        if (level.isClientSide() || player.isPassenger()) {
            return false;
        }
        // One seat per block, so a second player cannot sit on the first one's seat.
        if (!level.getEntitiesOfClass(SeatEntity.class, new AABB(pos)).isEmpty()) {
            return false;
        }
        SeatEntity seat = new SeatEntity(LabGantryConduitsBlocks.SEAT.get(), level);
        // The seat is centred on the block in x and z, and seatY lifts it off the block's floor.
        // With pos (4, 10, -2) and seatY 0.5, the seat sits at (4.5, 10.5, -1.5).
        seat.setPos(pos.getX() + 0.5, pos.getY() + seatY, pos.getZ() + 0.5);
        level.addFreshEntity(seat);
        if (player.startRiding(seat)) {
            return true;
        }
        // Mounting was refused, so the seat that was just added would stand empty; it goes now
        // rather than on its next tick.
        seat.discard();
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // An empty seat, or one whose chair was broken, goes away; its rider is set down with it.
        if (!level().isClientSide() && (!isVehicle() || level().getBlockState(blockPosition()).isAir())) {
            discard();
        }
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // super runs first so the passenger is detached before the seat is removed.
        super.removePassenger(passenger);
        // Getting off ends the seat at once rather than on its next tick.
        discard();
    }
}
