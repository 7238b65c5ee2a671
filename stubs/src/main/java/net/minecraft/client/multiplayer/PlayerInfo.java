// Stand-in for Minecraft's PlayerInfo: an online player as the client's player list shows it. Profile stands in
// for authlib's GameProfile (id and name).
package net.minecraft.client.multiplayer;

import java.util.UUID;

public class PlayerInfo {
    private final Profile profile;

    public PlayerInfo(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public record Profile(UUID id, String name) {
    }
}
