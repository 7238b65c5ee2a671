// Stand-in for nerolandcore's SavedDataCompat: builds saved-data types the same way on every game version.
package za.co.weldedor.nerolandcore.data;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SavedDataCompat {
    private SavedDataCompat() {}

    /** A type stored in the file "namespace_path" of the level's data folder. */
    public static <T extends SavedData> SavedDataType<T> type(Identifier id, Supplier<T> ctor, Codec<T> codec) {
        return new SavedDataType<>(id.getNamespace() + "_" + id.getPath(), ctor, codec);
    }

    /** The file name of a type's data, without extension. */
    public static String fileStem(SavedDataType<?> type) {
        return type.id();
    }
}
