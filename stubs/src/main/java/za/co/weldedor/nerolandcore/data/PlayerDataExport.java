// Stand-in for nerolandcore's PlayerDataExport: the mods' exporters of what they hold about a player.
package za.co.weldedor.nerolandcore.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.server.MinecraftServer;

public final class PlayerDataExport {
    private static final Map<String, BiFunction<MinecraftServer, UUID, JsonObject>> EXPORTERS = new LinkedHashMap<>();

    private PlayerDataExport() {}

    /** One exporter per mod id; it returns null when it holds nothing about the player. */
    public static void register(String modId, BiFunction<MinecraftServer, UUID, JsonObject> exporter) {
        EXPORTERS.put(modId, exporter);
    }

    /** Every mod's export for the player, keyed by mod id; mods with nothing to export are left out. */
    public static JsonObject export(MinecraftServer server, UUID player) {
        JsonObject all = new JsonObject();
        EXPORTERS.forEach((modId, exporter) -> {
            JsonObject doc = exporter.apply(server, player);
            if (doc != null) {
                all.add(modId, doc);
            }
        });
        return all;
    }
}
