// Stand-in for Minecraft's StateDefinition: the properties of a block and every state they allow, each
// state built once (states are indexed by the mixed-radix number of their value indices).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Property<?>, Integer> indexByProperty = new HashMap<>();
    private final Map<String, Property<?>> byName = new HashMap<>();
    private final int[] strides;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.strides = new int[properties.size()];
        int count = 1;
        for (int i = properties.size() - 1; i >= 0; i--) {
            strides[i] = count;
            count *= properties.get(i).getPossibleValues().size();
            indexByProperty.put(properties.get(i), i);
            byName.put(properties.get(i).getName(), properties.get(i));
        }
        List<S> all = new ArrayList<>(count);
        for (int n = 0; n < count; n++) {
            int[] values = new int[properties.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = n / strides[i] % properties.get(i).getPossibleValues().size();
            }
            S state = factory.create(owner, values);
            state.definition = this;
            state.index = n;
            all.add(state);
        }
        this.states = List.copyOf(all);
    }

    /** Every state, each one the shared object that setValue hands out. */
    public List<S> getPossibleStates() {
        return states;
    }

    /** The state with every property at its first value. */
    public S any() {
        return states.get(0);
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** The property of that name, or null. */
    public Property<?> getProperty(String name) {
        return byName.get(name);
    }

    int indexOf(Property<?> property) {
        Integer i = indexByProperty.get(property);
        return i == null ? -1 : i;
    }

    int stride(int property) {
        return strides[property];
    }

    S stateAt(int index) {
        return states.get(index);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + properties + "}";
    }

    /** Builds a state from its owner and the index of each property's value. */
    public interface Factory<O, S> {
        S create(O owner, int[] valueIndex);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                // This stub refuses only duplicate names. Minecraft's Builder also throws for a
                // property with fewer than two values, and for a property name or value name
                // outside lowercase letters, digits and underscore.
                if (properties.containsKey(p.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                }
                properties.put(p.getName(), p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::getName));
            return new StateDefinition<>(owner, sorted, factory);
        }
    }
}
