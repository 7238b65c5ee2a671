package za.co.weldedor.nerodecor.content.block.holo;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import za.co.weldedor.nerodecor.content.block.bulkhead.SyncedBlockEntity;
import za.co.weldedor.nerolandcore.link.display.DisplayAddress;
import za.co.weldedor.nerolandcore.link.display.DisplaySurface;
import za.co.weldedor.nerolandcore.link.display.DisplaySurfaces;

/**
 * A synced block entity carrying a {@link DisplayState}.
 *
 * A surface may show another surface's state: every edit goes through {@link #displayTarget()},
 * and the target's {@link #display()} is the one that is changed and synced.
 */
public abstract class SurfaceBlockEntity extends SyncedBlockEntity implements DisplaySurface {

    /**
     * True while {@link #clearRemoved()} registers this surface; {@link #displayChanged()} then
     * only marks the entity changed instead of syncing it.
     */
    protected boolean registering;

    protected SurfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

    /** The surface whose {@link #display()} this one edits, or {@code null} where there is none. */
    protected abstract SurfaceBlockEntity displayTarget();

    public abstract DisplayState display();

    /** The address a surface at {@code pos} in {@code level} registers under. */
    public static DisplayAddress address(Level level, BlockPos pos) {
            return DisplayAddress.of(level.dimension(), pos);
        }

/** The text or the icon has changed, send it out to the watching clients. */
    protected void displayChanged() {
            // Syncing on every register would send packets while the block entity is still being
            // placed or loaded; marking it changed is enough there.
            if (!registering) sync();
            // while registering, no sync is sent; the entity is only marked changed
            else setChanged();
        }

    /** Registers this surface under its address on the server side. */
    @Override
    public void clearRemoved() {
        super.clearRemoved();
        if (
                (level != null) &&
                (!level.isClientSide())
        ) {
            // Set before the registry call, since registering can push a state into this surface
            // and come back through displayChanged.
            registering = true;
            try {
                DisplaySurfaces.register(address(level, worldPosition), this);
            } finally {
                registering = false;
            }
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (
                (level != null) &&
                (!level.isClientSide())
        ) {
            // Mirrors the registration in clearRemoved, so the same address is freed when this
            // block entity leaves the server level.
            DisplaySurfaces.unregister(address(level, worldPosition));
        }
    }

    /**
     * Applies {@code change} to the target's display state and reports the change on the target.
     */
    private void edit(Consumer<DisplayState> change) {
        
        SurfaceBlockEntity target = displayTarget();
        // No target means the edit is dropped silently, with no state change and no sync.
        if (target == null) return;

        // If this surface is registering, the target is treated as registering too for this change.
        
        change.accept(target.display());
        // The target's own flag is saved and restored, so an edit made while this surface
        // registers does not leave the target in registering mode.
        boolean previous = target.registering;
        // A target that is already registering stays so; this surface can only add the flag, never
        // clear it.
        target.registering = previous | registering;
        try {
            target.displayChanged();
        } finally {
            target.registering = previous;
        }
    }

    /** Sets the displayed text. */
    public void setText(Component text) {
        edit(display -> display.setText(text));
    }

    /** Sets the displayed icon. */
    public void setIcon(Identifier icon) {
        edit(display -> display.setIcon(icon));
    }

    /** Sets the status colour of the display. */
    public void setStatusColour(int rgb) {
        edit(display -> display.setColour(rgb));
    }

    /** Empty the face. */
    public void clear() {
        edit(DisplayState::clear);
    }

}
