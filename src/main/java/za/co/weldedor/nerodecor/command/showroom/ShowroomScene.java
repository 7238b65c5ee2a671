package za.co.weldedor.nerodecor.command.showroom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One bay of the gallery: a small room authored as plans, plus the few things a
 * plan cannot say.
 *
 * <p>The room is layers, each one horizontal 11 x 9 plan at one height, placed by
 * {@link Showroom}. Cells: {@code .} or a space is left alone, anything else names
 * a symbol in {@link #legend}. The side walls are hull; a bay that wants a
 * different skin declares its own {@link #floor}/{@link #back}/{@link #ceiling}.
 * Anything a plan cannot express (a door, a display face, a live label) goes
 * through {@link #hook}.
 */
public record ShowroomScene(
        String id,
        /** Heading on the bay's sign, after the bay number. */
        String title,
        /** Second line of the bay's sign. */
        String subtitle,
        /** Floor under the whole bay, layout aside. */
        String floor,
        /** The back wall. */
        String back,
        /** The ceiling over the bay. */
        String ceiling,
        /** One block spec per symbol used by a layer or lining. */
        Map<Character, String> legend,
        /** Layout y -> up to 9 strings of 11 chars, index 0 = front (corridor side). */
        Map<Integer, List<String>> layers,
        /**
         * The side wall linings, layout y -> two strings of 9 chars, index 0 = west
         * (x=0) and 1 = east (x=10), each char one depth cell from the front. Same
         * notation as a layer.
         */
        Map<Integer, List<String>> sides,
        ShowroomHook hook) {

    /**
     * Starts a scene whose floor, back and ceiling default to the Nero alloy hull.
     */
    static Builder scene(String id, String title, String subtitle) {
        return new Builder(id, title, subtitle);
    }

    static final class Builder {

        private final String id;
        private final String title, subtitle;
        /**
         * Defaults are bare ids, so they resolve to the nerodecor namespace.
         */
        private String floor = "hull_nero_alloy", back = "hull_nero_alloy", ceiling = "hull_nero_alloy";
        private final Map<Character, String> legend = new HashMap<>();
        /**
         * Tree maps place layers and linings in ascending y, from the floor up.
         */
        private final Map<Integer, List<String>> layers = new TreeMap<>();
        private final Map<Integer, List<String>> sides = new TreeMap<>();

        private ShowroomHook hook;

        private Builder(String id, String title, String subtitle) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }

        Builder shell(String floorSpec, String backSpec, String ceilingSpec) {
            this.floor = floorSpec;
            this.back = backSpec;
            this.ceiling = ceilingSpec;
            return this;
        }

        Builder key(char c, String spec) {
            // A later key for the same symbol replaces the earlier one.
            legend.put(c, spec);
            return this;
        }

        Builder layer(int y, String... rows) {
            // A second layer at the same y replaces the first rather than merging with it.
            layers.put(y, List.of(rows));
            return this;
        }

        /**
         * Line the side walls for one or more levels: the same west and east lining
         * at every y in {@code fromY..toY}.
         */
        Builder sides(int fromY, int toY, String west, String east) {
            // The range is inclusive, and each y replaces any lining set for it before. If fromY
            // is greater than toY, nothing is added.
            for (int y = fromY; y <= toY; y++) {
                sides.put(y, List.of(west, east));
            }
            return this;
        }

        Builder hook(ShowroomHook h) {
            this.hook = h;
            return this;
        }

        ShowroomScene build() {
            // The collections are copied so that a finished scene does not change if the builder
            // is used again. A null hook means the bay has no after-placement dressing.
            return new ShowroomScene(id, title, subtitle, floor, back, ceiling,
                    Map.copyOf(legend), Map.copyOf(layers), Map.copyOf(sides), hook);
        }
    }
}
