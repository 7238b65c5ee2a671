// Stand-in for Minecraft's BlockItemStateProperties: block-state values a block item stack places its block with.
package net.minecraft.world.item.component;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockItemStateProperties(Map<String, String> properties) {
    /** The state with each named property it has set to the given value; unknown names and values are skipped. */
    public BlockState apply(BlockState state) {
        for (Map.Entry<String, String> e : properties.entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
            if (property != null) {
                state = with(state, property, e.getValue());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
