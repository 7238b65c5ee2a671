// Stand-in for nerolandcore's LinkActionHandler: a module's actions the companion may run for a player.
package za.co.weldedor.nerolandcore.link;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

public interface LinkActionHandler {
    String moduleId();

    List<String> actionIds();

    LinkActionResult execute(UUID player, String actionId, JsonObject body);
}
