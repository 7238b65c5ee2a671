package za.co.weldedor.nerodecor.content.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The chroma hub's persisted identity. The hub acquires its network id at
 * placement time and saves it, so a reloaded hub still knows its network; a
 * non-zero id also travels with the dropped item. Breaking the hub removes
 * it from its network — see {@link #preRemoveSideEffects}.
 */
public class ChromaHubBlockEntity extends BlockEntity {

    private static final String NETWORK_KEY = "network";

    private long networkId;

    public ChromaHubBlockEntity(BlockPos pos, BlockState state) {
        super(ChromaContent.HUB_BLOCK_ENTITY.get(), pos, state);
    }

    public long networkId() {
        return networkId;
    }

    /** Set on placement; an id carried by the item arrives through its component. */
    public void setNetworkId(long id) {
        this.networkId = id;
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(NETWORK_KEY, networkId);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A hub saved without the key loads as 0, the same as "no network", so the right-click
        // reports NO_NETWORK.
        this.networkId = input.getLongOr(NETWORK_KEY, 0L);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Zero is never written to the item, so a dropped unregistered hub places as a fresh
        // network rather than carrying 0.
        if (networkId != 0L) {
            components.set(ChromaContent.NETWORK_ID.entry().get(), networkId);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Removal is reported before the superclass side effects run, while networkId is still
        // readable here; client-side removals are ignored.
        if (level instanceof ServerLevel server) {
            ChromaNetworks.hubRemoved(server, pos, networkId);
        }
        super.preRemoveSideEffects(pos, state);
    }
}
