// Stand-in for Minecraft's HolderLookup: only the Provider type, passed through by block-entity update tags.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Empty here; the game's Provider has lookup methods.
     */
    interface Provider {
    }
}
