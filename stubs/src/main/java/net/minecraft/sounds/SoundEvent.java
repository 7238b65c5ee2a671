// Stand-in for Minecraft's SoundEvent: a named sound. Nothing is played; the level records the name.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    @Override
    public String toString() {
        return location.toString();
    }
}
