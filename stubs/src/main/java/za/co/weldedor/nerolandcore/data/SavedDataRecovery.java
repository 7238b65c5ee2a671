// Stand-in for nerolandcore's SavedDataRecovery: saved data that survives a corrupt or empty file.
package za.co.weldedor.nerolandcore.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Loads saved data through the level's storage. When its file cannot be decoded, the file is kept
 * aside as "&lt;file&gt;.corrupt" and the data comes from the newest backup that decodes, else from the
 * fallback; it is marked dirty so the next save replaces the bad file. Backups are
 * "&lt;name&gt;.json.bak1" (newest) to ".bak3" beside the data file, the name's ':' written as '_'.
 */
public final class SavedDataRecovery {
    private static final Logger LOGGER = LoggerFactory.getLogger("nerolandcore");
    private static final int BACKUPS = 3;

    private SavedDataRecovery() {}

    public static <T extends SavedData> T get(ServerLevel level, SavedDataType<T> type, Supplier<T> fallback,
                                              String recoveryName) {
        DimensionDataStorage storage = level.getDataStorage();
        try {
            return storage.computeIfAbsent(type);
        } catch (RuntimeException e) {
            Path file = storage.getDataFile(type.id());
            try {
                Files.copy(file, file.resolveSibling(file.getFileName() + ".corrupt"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copy) {
                LOGGER.warn("Could not keep a copy of {}", file);
            }
            T data = null;
            for (int n = 1; n <= BACKUPS && data == null; n++) {
                Path backup = backup(storage, recoveryName, n);
                try {
                    data = Files.exists(backup) ? DimensionDataStorage.read(backup, type.codec()) : null;
                } catch (RuntimeException bad) {
                    LOGGER.warn("Backup {} of {} is unreadable too", n, recoveryName);
                }
                if (data != null) {
                    LOGGER.warn("{} was unreadable ({}); restored from backup {}", recoveryName, e.getMessage(), n);
                }
            }
            if (data == null) {
                LOGGER.warn("{} was unreadable ({}) and has no usable backup; starting fresh", recoveryName, e.getMessage());
                data = fallback.get();
            }
            data.setDirty();
            storage.set(type, data);
            return data;
        }
    }

    /** Writes the data as the newest backup, moving older ones down and dropping the oldest. */
    public static <T extends SavedData> void backupNow(ServerLevel level, SavedDataType<T> type, T data, String recoveryName) {
        DimensionDataStorage storage = level.getDataStorage();
        try {
            for (int n = BACKUPS - 1; n >= 1; n--) {
                Path from = backup(storage, recoveryName, n);
                if (Files.exists(from)) {
                    Files.move(from, backup(storage, recoveryName, n + 1), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        DimensionDataStorage.write(backup(storage, recoveryName, 1), type.codec(), data);
    }

    private static Path backup(DimensionDataStorage storage, String name, int n) {
        Path base = storage.getDataFile(name.replace(':', '_'));
        return base.resolveSibling(base.getFileName() + ".bak" + n);
    }
}
