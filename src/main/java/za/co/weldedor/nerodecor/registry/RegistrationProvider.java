package za.co.weldedor.nerodecor.registry;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers a mod's entries into one of the game's built-in registries. Each entry enters the
 * registry when {@link #register} is called, so its {@link RegistryEntry} resolves at once.
 *
 * @param <T> the registry's element type
 */
public final class RegistrationProvider<T> {

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Registry<T> registry;
    private final String modId;

    private RegistrationProvider(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
        // Registries are looked up by id in the registry of registries, so an unknown key fails
        // here, at construction, rather than on a later register.
        @SuppressWarnings("unchecked")
        Registry<T> found = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
        if (found == null) {
            throw new IllegalArgumentException("No built-in registry " + registryKey.identifier());
        }
        this.registry = found;
    }

    /** A provider for the registry under {@code key}, naming entries in {@code modId}'s namespace. */
    public static <T> RegistrationProvider<T> get(ResourceKey<? extends Registry<T>> key, String modId) {
        return new RegistrationProvider<>(key, modId);
    }

    /**
     * Builds the entry from its key and registers it under {@code modId:name}.
     *
     * @throws IllegalStateException when the name is already taken
     */
    public <I extends T> RegistryEntry<I> register(String name, Function<ResourceKey<T>, ? extends I> factory) {
        // The id is modId:name, so name hull_starsteel under nerodecor gives
        // nerodecor:hull_starsteel.
        ResourceKey<T> key = ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(modId, name));
        // The factory gets the key before registration, so the object can carry its own id, as
        // block properties need.
        I value = factory.apply(key);
        Registry.register(registry, key, value);
        // The entry holds the registered object itself, so get never looks it up again.
        return new RegistryEntry<>(key.identifier(), value);
    }

    /** A registered entry: its id, and the registered object. */
    public static final class RegistryEntry<T> implements Supplier<T> {

        private final Identifier id;
        private final T value;

        private RegistryEntry(Identifier id, T value) {
            this.id = id;
            this.value = value;
        }

        public Identifier id() {
            return id;
        }

        @Override
        public T get() {
            return value;
        }
    }
}
