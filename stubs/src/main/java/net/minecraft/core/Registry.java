// Stand-in for Minecraft's Registry: named entries, iterable in registration order.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    /** The entry's name, or null when it is not registered. */
    @Nullable
    Identifier getKey(T value);

    /** The entry with that name, or null. */
    @Nullable
    T getValue(Identifier id);

    /** Adds an entry under its key; a name can be taken once only. */
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
