// Stand-in for Minecraft's EnumProperty: a block-state property over (some of) an enum's constants,
// named by StringRepresentable.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, Arrays.asList(clazz.getEnumConstants()));
    }

    /**
     * Unlike Minecraft, this stub ignores clazz and accepts duplicate serialized names.
     */
    @SafeVarargs
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, Arrays.asList(values));
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}
