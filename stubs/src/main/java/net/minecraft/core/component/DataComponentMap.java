// Stand-in for Minecraft's DataComponentMap: only its builder, which a block entity fills with what its dropped
// item would carry. Drops are not modelled here, so the builder keeps nothing.
package net.minecraft.core.component;

import org.jetbrains.annotations.Nullable;

public final class DataComponentMap {
    private DataComponentMap() {
    }

    public static final class Builder {
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            return this;
        }
    }
}
