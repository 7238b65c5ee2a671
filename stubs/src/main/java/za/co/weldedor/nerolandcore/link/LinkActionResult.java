// Stand-in for nerolandcore's LinkActionResult: an action's outcome, its data or an error kind with a token.
package za.co.weldedor.nerolandcore.link;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

public record LinkActionResult(@Nullable Error error, @Nullable String message, @Nullable JsonObject data) {

    /** The error kinds a companion client tells apart. */
    public enum Error {
        VALIDATION, NOT_OWNER, ACTION_DISABLED, PLAYER_OFFLINE_REQUIRED, INTERNAL
    }

    public static LinkActionResult ok(JsonObject data) {
        return new LinkActionResult(null, null, data);
    }

    public static LinkActionResult error(Error error, String message) {
        return new LinkActionResult(error, message, null);
    }

    public boolean isOk() {
        return error == null;
    }
}
