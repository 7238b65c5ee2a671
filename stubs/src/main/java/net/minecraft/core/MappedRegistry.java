// Stand-in for Minecraft's MappedRegistry: the one Registry implementation, a name-to-entry map kept in
// registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    void register(ResourceKey<T> entry, T value) {
        if (byId.containsKey(entry.identifier()) || byValue.containsKey(value)) {
            throw new IllegalStateException("Registered twice in " + key.identifier() + ": " + entry.identifier());
        }
        byId.put(entry.identifier(), value);
        byValue.put(value, entry.identifier());
    }

    @Override
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T getValue(Identifier id) {
        // Unknown ids give null in every registry here; the game's block, item and entity-type
        // registries return their default entry instead.
        return byId.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
