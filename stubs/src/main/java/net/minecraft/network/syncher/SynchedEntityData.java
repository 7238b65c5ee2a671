// Stand-in for Minecraft's SynchedEntityData: only the builder an entity defines its synced data with. The example
// host syncs no entity data.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}
