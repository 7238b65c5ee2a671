// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    /**
     * Writes into the given tag; Minecraft's factory methods create their own.
     */
    public TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }
}
