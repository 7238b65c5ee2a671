// Stand-in for nerolandcore's LinkEvent: a module's event, addressed to one player's companion.
package za.co.weldedor.nerolandcore.link;

import com.google.gson.JsonObject;

import java.util.UUID;

public record LinkEvent(String module, String topic, UUID player, JsonObject payload) {
    public static LinkEvent forPlayer(String module, String topic, UUID player, JsonObject payload) {
        return new LinkEvent(module, topic, player, payload);
    }
}
