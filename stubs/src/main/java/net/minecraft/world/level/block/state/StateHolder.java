// Stand-in for Minecraft's StateHolder: one combination of property values. Every combination exists once,
// built by its StateDefinition, so states compare by identity and setValue returns the shared object.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    StateDefinition<O, ?> definition;
    int index;
    final int[] valueIndex;

    protected StateHolder(O owner, int[] valueIndex) {
        this.owner = owner;
        this.valueIndex = valueIndex;
    }

    public boolean hasProperty(Property<?> property) {
        return definition.indexOf(property) >= 0;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        int i = definition.indexOf(property);
        if (i < 0) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getPossibleValues().get(valueIndex[i]);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        int i = definition.indexOf(property);
        if (i < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        int v = property.getPossibleValues().indexOf(value);
        if (v < 0) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return at(i, v);
    }

    /** The state with the property's next value (wrapping round). */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        int i = definition.indexOf(property);
        if (i < 0) {
            throw new IllegalArgumentException("Cannot cycle property " + property + " as it does not exist in " + owner);
        }
        return at(i, (valueIndex[i] + 1) % property.getPossibleValues().size());
    }

    @SuppressWarnings("unchecked")
    private S at(int prop, int value) {
        return (S) definition.stateAt(index + (value - valueIndex[prop]) * definition.stride(prop));
    }

    /** Property to value, in the definition's (name) order. */
    public Map<Property<?>, Comparable<?>> getValues() {
        Map<Property<?>, Comparable<?>> out = new LinkedHashMap<>();
        int i = 0;
        for (Property<?> p : definition.getProperties()) {
            out.put(p, p.getPossibleValues().get(valueIndex[i++]));
        }
        return out;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        String props = getValues().entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(","));
        return owner + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
