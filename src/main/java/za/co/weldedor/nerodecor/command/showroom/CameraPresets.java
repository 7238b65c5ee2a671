package za.co.weldedor.nerodecor.command.showroom;

/**
 * Camera presets for the showroom and the block grid.
 */
public final class CameraPresets {
    public static final String SHOWROOM = "showroom";
    public static final String GRID = "grid";

    /**
     * A camera preset: position relative to the target origin, view angles, and FOV.
     *
     * @param id      preset id
     * @param target  the layout this preset frames: {@value #SHOWROOM} or {@value #GRID}
     * @param dx      X offset from the target origin
     * @param dy      Y offset
     * @param dz      Z offset from the target origin
     * @param yaw     view yaw (degrees)
     * @param pitch   view pitch (degrees)
     * @param fov     FOV (degrees)
     */
    public record Preset(String id, String target, double dx, double dy, double dz, float yaw, float pitch, int fov) {
    }

    /**
     * Per showroom world: detail shot offset (x, y, z), yaw and pitch.
     */
    private static final java.util.Map<String, double[]> DETAIL = java.util.Map.of(
            "airlock", new double[]{9.8, 0.6, 3.0, 58, 6},
            "seven_worlds", new double[]{2.5, 3.0, 1.0, -35, 26},
            "chroma_corridor", new double[]{5.5, 1.0, 0.5, 0, 6});

    /** The fallback detail framing for any world not listed in {@link #DETAIL}. */
    private static final double[] DETAIL_DEFAULT = {1.8, 3.2, 0.6, -45, 28};

    private CameraPresets() {
    }

    /** Per-world presets for the showroom corridor. */
    public static java.util.List<Preset> showroom() {
        java.util.List<Preset> out = new java.util.ArrayList<>();
        // Corridor approach.
        out.add(new Preset("showroom_corridor", SHOWROOM, 0.5, 3.0, 0.5, -72f, 16f, 75));
        for (int i = 0; i < ShowroomScenes.ALL.size(); i++) {
            String bay = ShowroomScenes.ALL.get(i).id();
            // Bays sit 12 blocks apart along X starting at 1, so bay index 2 starts at x = 25.
            double bx = 1 + i * Showroom.PITCH;
            double bz = Showroom.CORRIDOR;
            // Locale.ROOT keeps the number formatting stable across locales; ids are 1-based, such
            // as showroom_1_airlock.
            String name = String.format(java.util.Locale.ROOT, "showroom_%d_%s", i + 1, bay);
            // The wide shot is centred 5.5 blocks into the bay, 2 blocks up, looking straight
            // ahead.
            out.add(new Preset(name, SHOWROOM, bx + 5.5, 2.0, -2, 0f, 6f, 75));
            double[] d = DETAIL.getOrDefault(bay, DETAIL_DEFAULT);
            // Detail X and Z are added to the bay origin and the fixed bay Z of 3.0, but detail Y
            // is used as it is.
            out.add(new Preset(name + "_detail", SHOWROOM, bx + d[0], d[1], bz + d[2], (float) d[3], (float) d[4], 60));
        }
        return out;
    }

    /** Block-grid camera presets. */
    public static java.util.List<Preset> grid() {
        return grid(BlockGrid.layout());
    }

    /** Block-grid camera presets sized for an arbitrary grid layout. */
    public static java.util.List<Preset> grid(BlockGrid.Layout layout) {
        double w = layout.width();
        double d = layout.depth();
        java.util.List<Preset> out = new java.util.ArrayList<>();
        out.add(new Preset("grid_overview", GRID, w / 2.0, 30.0, d + 16.0, 180f, 45f, 75));
        out.add(new Preset("grid_overview_east", GRID, w + 4.0, 18.0, d + 4.0, 135f, 30f, 75));
        out.add(new Preset("grid_overview_west", GRID, -4.0, 18.0, d + 4.0, -135f, 30f, 75));

        // Assumes the layout has at least one row; an empty list throws here.
        BlockGrid.Row first = layout.rows().get(0);
        out.add(new Preset("grid_row_original", GRID, first.x0() + 1.5, 4.0, first.z() + 5.0, -118f, 32f, 70));

        BlockGrid.Row paint = layout.row("PAINT SWATCHES");
        // Optional rows are skipped when they are missing, so the preset count depends on the
        // layout.
        if (paint != null) {
            out.add(new Preset("grid_paint", GRID, paint.x0() + BlockGrid.FIRST_X + 8.5, 2.0, paint.z() + 11.0, 180f, 10f, 70));
        }
        BlockGrid.Row demo = layout.row("CHROMA DEMO");
        if (demo != null) {
            out.add(new Preset("grid_chroma_demo", GRID, demo.x0() + BlockGrid.FIRST_X + 11.5, 1.5, demo.z() + 12.0, 180f, 8f, 70));
        }
        return out;
    }

    /** The presets for a layout target. */
    public static java.util.List<Preset> forTarget(String target) {
        // Any target other than GRID, null included, falls through to the showroom presets.
        return GRID.equals(target) ? grid() : showroom();
    }

    /** Looks a preset up by id across both target layouts. */
    public static java.util.Optional<Preset> byId(String id) {
        // Both lists are rebuilt on every lookup; showroom ids are searched first, so a duplicate
        // id resolves to the showroom preset.
        for (Preset p : showroom()) if (p.id().equals(id)) return java.util.Optional.of(p);
        for (Preset p : grid()) if (p.id().equals(id)) return java.util.Optional.of(p);
        return java.util.Optional.empty();
    }
}
