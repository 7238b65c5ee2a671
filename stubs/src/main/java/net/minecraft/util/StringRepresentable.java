// Stand-in for Minecraft's StringRepresentable: a value with a name used in block-state strings and codecs.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec writing an enum constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.comapFlatMap(name -> Arrays.stream(values.get()).filter(e -> e.getSerializedName().equals(name))
                .findFirst().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown value " + name)),
                StringRepresentable::getSerializedName);
    }
}
