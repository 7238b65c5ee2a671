// Stand-in for Forge's CustomPayloadEvent: only its Context, which a payload handler is given with a payload.
package net.minecraftforge.event.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /**
         * The player who sent the payload to the server; null on the client. Typed Player, not ServerPlayer,
         * because the project tests it with {@code instanceof ServerPlayer player}, which Java 17 refuses on an
         * expression already of that type.
         */
        @Nullable
        public Player getSender() {
            return sender;
        }
    }
}
