// Stand-in for nerolandcore's LinkSnapshotProvider: a module's read-only sections for the companion.
package za.co.weldedor.nerolandcore.link;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface LinkSnapshotProvider {
    String moduleId();

    int schemaVersion();

    List<String> sections();

    JsonObject snapshot(UUID player, String section, Map<String, String> params);
}
