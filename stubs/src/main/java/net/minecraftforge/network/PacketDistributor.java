// Stand-in for Forge's PacketDistributor: where a payload goes, one player's client or the server.
package net.minecraftforge.network;

import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketTarget::new);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> new PacketTarget(null));

    private final Function<T, PacketTarget> target;

    private PacketDistributor(Function<T, PacketTarget> target) {
        this.target = target;
    }

    public PacketTarget with(T arg) {
        return target.apply(arg);
    }

    public PacketTarget noArg() {
        return target.apply(null);
    }

    /** The client of {@code player}, or the server when player is null. */
    public record PacketTarget(@Nullable ServerPlayer player) {
    }
}
