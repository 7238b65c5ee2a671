package za.co.weldedor.nerodecor.registry;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.DecorColor;

/**
 * Data-component types for Nerodecor: every component here is {@code persistent}
 * (written to disk) and {@code networkSynchronized} (sent to clients over the wire).
 */
public final class ModDataComponents {

    /**
     * Created before COLOR, because static initializers run in textual order and COLOR registers
     * through it.
     */
    public static final RegistrationProvider<DataComponentType<?>> COMPONENTS =
            RegistrationProvider.get(Registries.DATA_COMPONENT_TYPE, "nerodecor");

    /** The decor colour carried by an item stack. */
    public static final StackData<DecorColor> COLOR =
            new StackData<>(COMPONENTS.register("color", key -> DataComponentType.<DecorColor>builder()
                    .persistent(DecorColor.CODEC)
                    .networkSynchronized(DecorColor.STREAM_CODEC)
                    .build()));

    private ModDataComponents() {
    }

    /**
     * Forces the field initializers above to run. The {@code register} calls live in
     * the initializers themselves, so merely touching this class is what enqueues
     * them.
     */
    public static void init() {
    }

    /**
     * Typed access to an item's {@link DataComponentType}: {@link #get} may return
     * {@code null} when the component is absent.
     *
     * @param entry the registered component carrying the stored type
     */
    public record StackData<T>(RegistrationProvider.RegistryEntry<DataComponentType<T>> entry) {

        @Nullable
        public T get(ItemStack stack) {
            // Resolves the registered type on every call, so it fails if used before registration
            // completes.
            return stack.get(this.entry.get());
        }

        public void set(ItemStack stack, T value) {
            stack.set(this.entry.get(), value);
        }

        public void remove(ItemStack stack) {
            stack.remove(this.entry.get());
        }

        /** The stored value, or {@code fallback} when the component is absent. */
        public T getOrDefault(ItemStack stack, T fallback) {
            // A component that is present is returned even when it equals the fallback. Only an
            // absent one is replaced.
            T value = get(stack);
            return value == null ? fallback : value;
        }
    }
}
