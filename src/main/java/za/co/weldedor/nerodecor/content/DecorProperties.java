package za.co.weldedor.nerodecor.content;

import net.minecraft.world.level.block.state.properties.EnumProperty;

/** Block-state properties shared across the décor blocks. */
public final class DecorProperties {
    /** The paint on a block; a block is paintable exactly when its states carry this property. */
    public static final EnumProperty<DecorColor> COLOR = EnumProperty.create("color", DecorColor.class);

    /**
     * The property's values are DecorColor's serialized names, so they change whenever a constant
     * is renamed.
     */
    private DecorProperties() {
    }
}
