/*
 * Immutable state kept on a linker stack; each transition returns a new record, and both codecs
 * carry the same three fields so saved and synced stacks agree.
 */
package za.co.weldedor.nerodecor.content.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Cross-call state of a linker: which network it is bound to, the room
 * mode, and a pending box corner.
 */
public record LinkerState(long network, boolean boxMode, Optional<BlockPos> corner) {
    /**
     * Network 0 means unbound, and the linker answers décor clicks in that state with the unbound
     * message.
     */
    public static final LinkerState EMPTY = new LinkerState(0L, false, Optional.empty());

    /**
     * Missing fields fall back to EMPTY's values, so a partial saved entry still decodes; an
     * absent corner becomes Optional.empty().
     */
    public static final Codec<LinkerState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("network", 0L).forGetter(LinkerState::network),
            Codec.BOOL.optionalFieldOf("box", false).forGetter(LinkerState::boxMode),
            BlockPos.CODEC.optionalFieldOf("corner").forGetter(LinkerState::corner))
            .apply(instance, LinkerState::new));

    public static final StreamCodec<ByteBuf, LinkerState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, LinkerState::network,
            ByteBufCodecs.BOOL, LinkerState::boxMode,
            ByteBufCodecs.optional(BlockPos.STREAM_CODEC), LinkerState::corner,
            LinkerState::new);

    public LinkerState bound(long network) {
        // Binding drops any pending corner, so a box started under one network cannot finish under
        // another.
        return new LinkerState(network, this.boxMode, Optional.empty());
    }

    public LinkerState toggledMode() {
        // Switching mode also clears the corner, so returning to box mode starts a fresh
        // selection.
        return new LinkerState(this.network, !this.boxMode, Optional.empty());
    }

    public LinkerState withCorner(BlockPos corner) {
        // immutable() keeps a mutable clicked position from shifting the stored corner later.
        return new LinkerState(this.network, this.boxMode, Optional.of(corner.immutable()));
    }

    public LinkerState clearedCorner() {
        return new LinkerState(this.network, this.boxMode, Optional.empty());
    }
}
