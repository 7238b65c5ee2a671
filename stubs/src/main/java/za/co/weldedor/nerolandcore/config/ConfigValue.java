// Stand-in for nerolandcore's ConfigValue: one typed entry of a mod's config schema.
package za.co.weldedor.nerolandcore.config;

/** A config entry; {@link #get()} gives its current value. */
@FunctionalInterface
public interface ConfigValue<T> {
    T get();
}
