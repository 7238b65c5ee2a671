// Stand-in for Minecraft's MultiPlayerGameMode: the local player's game mode as the client knows it, read from the
// server player in the same JVM (what the game's packets keep in step).
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Supplier<GameType> mode;

    public MultiPlayerGameMode(Supplier<GameType> mode) {
        this.mode = mode;
    }

    public GameType getPlayerMode() {
        return mode.get();
    }
}
