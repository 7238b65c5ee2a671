package za.co.weldedor.nerodecor.chroma;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A named set of zones and their programs, kept sorted by zone.
 */
public final class Scene {

    /** Longest name, in code points, that {@link #sanitiseName} keeps. */
    public static final int MAX_NAME_LENGTH = 32;

    private final String name;
    private final List<ZoneAssignment> zones;

    public Scene(String name, List<ZoneAssignment> zones) {
        String problem = validateZones(zones);
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        // The argument is copied before sorting, so the caller's list is never changed.
        zones = new ArrayList<>(zones);
        zones.sort(Comparator.comparingInt(ZoneAssignment::zone));
        this.name = sanitiseName(name);
        // An immutable copy keeps the sort order fixed for zone() and for equals.
        this.zones = List.copyOf(zones);
    }

    /** Null when the set is legal. */
    public static String validateZones(List<ZoneAssignment> zones) {
        // A null list gets the same message as an oversized one.
        if (zones == null || zones.size() > ZoneAssignment.MAX_ZONES) {
            return "at most 32 zones";
        }
        long seen = 0;
        for (ZoneAssignment z : zones) {
            if (z == null) {
                return "null zone";
            }
            // A long shift uses only the low 6 bits of the count, so zone numbers are assumed to
            // be in 0..63; a zone of 64 would collide with zone 0.
            long bit = 1L << z.zone();
            if ((seen & bit) != 0) {
                return "duplicate zone " + z.zone();
            }
            seen |= bit;
        }
        return null;
    }

    /**
     * The name, cleaned without refusing.
     *
     * <p>Letters, digits and a little punctuation survive, and runs of whitespace become a single
     * space between words; everything else is dropped, so a name cannot carry formatting codes or
     * control characters. Capped in code points rather than UTF-16 units, so a non-BMP letter
     * counts once.
     */
    public static String sanitiseName(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int count = 0;
        boolean pendingSpace = false;
        // The loop stops at 32 code points even if the raw string is much longer.
        for (int i = 0; i < raw.length() && count < MAX_NAME_LENGTH; ) {
            int cp = raw.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
                // Leading whitespace is dropped, since out is still empty; trailing whitespace is
                // never added.
                pendingSpace = out.length() > 0;
                continue;
            }
            if (!Character.isLetterOrDigit(cp) && "-_.,'!?()&#+".indexOf(cp) < 0) {
                continue;
            }
            if (pendingSpace) {
                // A space is added only if a character can still follow it, so the name never ends
                // in a space.
                if (count + 1 >= MAX_NAME_LENGTH) {
                    break;
                }
                out.append(' ');
                count++;
                pendingSpace = false;
            }
            out.appendCodePoint(cp);
            count++;
        }
        return out.toString();
    }

    public String name() {
        return name;
    }

    public List<ZoneAssignment> zones() {
        return zones;
    }

    public ZoneAssignment zone(int zone) {
        for (ZoneAssignment z : zones) {
            if (z.zone() == zone) {
                return z;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scene s && s.name.equals(name) && s.zones.equals(zones);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + zones.hashCode();
    }
}
