/*
 * Orders the permission levels a player can hold on a network and maps the roles that can be
 * handed out to and from lowercase ids.
 */
package za.co.weldedor.nerodecor.chroma.server;

import java.util.Locale;
import java.util.Optional;

public enum ChromaRole {
    NONE,
    VIEWER,
    PAINTER,
    ADMIN,
    OWNER;

    /**
     * Compares declaration order, so reordering the constants changes who may do what. For
     * example, ADMIN is at least PAINTER, but VIEWER is not.
     */
    public boolean atLeast(ChromaRole other) {
        return ordinal() >= other.ordinal();
    }

    public boolean isGrantable() {
        return this == VIEWER || this == PAINTER || this == ADMIN;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Only grantable roles match, so "owner" and "none" both give an empty result. Matching is
     * exact, and ids are lowercase.
     */
    public static Optional<ChromaRole> grantableById(String id) {
        if (id == null) return Optional.empty();
        for (ChromaRole role : values()) {
            if (role.isGrantable() && role.id().equals(id)) return Optional.of(role);
        }
        return Optional.empty();
    }
}
