// Stand-in for Minecraft's LevelResource: a place inside the world folder, relative to its root.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** The path relative to the world folder. */
    public String getId() {
        return id;
    }
}
