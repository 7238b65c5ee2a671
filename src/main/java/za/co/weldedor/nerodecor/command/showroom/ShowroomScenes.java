/*
 * Defines the showroom's eight scenes as static constants, each assembled through the
 * ShowroomScene builder. Each builder chain sets a scene id and two titles, a shell of three block
 * ids, and a character-to-block key. It then gives side-wall strings for ranges of heights and
 * floor plans per height, whose rows are 11 characters wide. No key call maps '.', and the same
 * letter stands for different blocks in different scenes, so each plan reads only against its own
 * key calls. Three scenes attach a hook taking a Showroom.Bay: AIRLOCK opens its doors,
 * CHROMA_CORRIDOR links lights and starts an effect through playChroma, and SEVEN_WORLDS places
 * plinths from the WORLDS table through worlds.
 */
package za.co.weldedor.nerodecor.command.showroom;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.chroma.ChromaColor;
import za.co.weldedor.nerodecor.chroma.EffectParams;
import za.co.weldedor.nerodecor.chroma.EffectProgram;
import za.co.weldedor.nerodecor.chroma.EffectType;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.ZoneAssignment;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;

/** The showroom's eight scenes, composed from the building kits. */
public final class ShowroomScenes {

    /**
     * The class holds only static scene constants and their hook methods, so the private
     * constructor keeps it from being instantiated; nothing in the class calls it.
     */
    private ShowroomScenes() {
    }

    /** A fusion reactor hall: a plasma conduit core ringed by capacitor banks and
     * coolant tubes, hazard stripes on the floor, ion vents and crystal lattices, a
     * decor pipe run with a valve and gauges. */
    static final ShowroomScene REACTOR_HALL =
            ShowroomScene
                    .scene("reactor_hall", "REACTOR HALL", "Conduits + Luminous")
                    .shell("panel_starsteel", "hull_starsteel", "hull_starsteel")
                    .key('S', "hull_starsteel")
                    .key('P', "plasma_conduit[axis=y]")
                    .key('C', "capacitor_bank")
                    .key('T', "coolant_tube")
                    .key('H', "hazard_stripe[face=down,axis=x]")
                    .key('h', "hazard_stripe[face=down,axis=z]")
                    .key('V', "ion_vent")
                    .key('L', "crystal_lattice")
                    .key('p', "decor_pipe")
                    .key('v', "pipe_valve[axis=x]")
                    .key('g', "pipe_gauge[axis=x]")
                    .key('W', "warning_placard[face=south,symbol=radiation]")
                    .key('w', "warning_placard[face=west,symbol=radiation]")
                    .key('E', "warning_placard[face=east,symbol=radiation]")
                    .key('c', "cage_lamp[face=up]")
                    .sides(0, 1, ".SPSSPSSP", ".SPSSPSSP")
                    .sides(2, 2, ".SPSSPSwP", ".SPSSPSEP")
                    .sides(3, 3, ".SPSSPSSP", ".SPSSPSSP")
                    .sides(4, 4, ".pPppPppP", ".pPppPppP")
                    .sides(5, 5, ".SPSSPSSP", ".SPSSPSSP")
                    .layer(0, "...........",
                            "...........",
                            "..HHHHHHH..",
                            "..h.....h..",
                            "..h.CCC.h..",
                            "..h.CPC.h..",
                            "..h.CCC.h..",
                            "..HHHHHHH..",
                            ".LV.....VL.")
                    .layer(1, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "....T.T....",
                            ".....P.....",
                            "....T.T....",
                            "...........",
                            ".L.......L.")
                    .layer(2, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "....T.T....",
                            ".....P.....",
                            "....T.T....",
                            "...........",
                            ".....W.....")
                    .layer(3, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "....T.T....",
                            ".....P.....",
                            "....T.T....")
                    .layer(4, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "....TTT....",
                            "....TPT....",
                            "....TTT....",
                            "...........",
                            ".pgppvppgp.")
                    .layer(5, "...........",
                            "...........",
                            "..c.....c..",
                            "...........",
                            "...........",
                            ".....P.....",
                            "...........",
                            "..c.....c..")
                    .build();

    /** The observation deck: viewport frames along both sides and the far wall, chairs,
     * stools and a holo table on the floor, lockers and planters. */
    static final ShowroomScene OBSERVATION_DECK =
            ShowroomScene
                    .scene("observation_deck", "OBSERVATION DECK", "Bulkhead viewports + Habitat")
                    .shell("holo_grid_floor", "starfield_panel", "canopy_glass[facing=north,half=top]")
                    .key('F', "viewport_frame")
                    .key('R', "starsteel_pillar[axis=y]")
                    .key('b', "panel_void_crystal")
                    .key('r', "railing")
                    .key('s', "operator_chair[facing=south]")
                    .key('t', "lab_stool")
                    .key('K', "locker[facing=east]")
                    .key('k', "locker[facing=west]")
                    .key('p', "planter[axis=x,plant=0]")
                    .key('q', "planter[axis=x,plant=1]")
                    .key('u', "planter[axis=x,plant=2]")
                    .key('h', "holo_table")
                    .key('l', "light_strip[face=up,axis=x]")
                    .key('w', "light_strip[face=up,axis=z]")
                    .sides(0, 0, ".bbbbbbbb", ".bbbbbbbb")
                    .sides(1, 4, ".RFRFRFRF", ".RFRFRFRF")
                    .sides(5, 5, ".wwwwwwww", ".wwwwwwww")
                    .layer(0, "...........",
                            "...pqupq...",
                            ".K.......k.",
                            ".K...h...k.",
                            "...........",
                            "..ts.s.st..",
                            "...........",
                            "rrrrrrrrrrr",
                            "FFFFFFFFFFF")
                    .layer(1, "...........",
                            "...........",
                            ".K.......k.",
                            ".K.......k.",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "FFFFFFFFFFF")
                    .layer(2, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "FFFFFFFFFFF")
                    .layer(3, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "FFFFFFFFFFF")
                    .layer(4, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "FFFFFFFFFFF")
                    .layer(5, "...........",
                            "...........",
                            "...........",
                            ".lllllllll.",
                            "...........",
                            "...........",
                            ".lllllllll.")
                    .build();

    /** The command bridge: a screen wall at the far end, a console row with chairs and a
     * holo projector, blinkenlight panels, ticker strips, a ceiling of coffers. */
    static final ShowroomScene COMMAND_BRIDGE =
            ShowroomScene
                    .scene("command_bridge", "COMMAND BRIDGE", "Command + Holo")
                    .shell("floor_tile", "hull_nero_alloy", "panel_nero_alloy")
                    .key('N', "panel_nero_alloy")
                    .key('W', "wall_screen[facing=east]")
                    .key('V', "wall_screen[facing=west]")
                    .key('T', "ticker_strip[face=west,axis=z]")
                    .key('U', "ticker_strip[face=east,axis=z]")
                    .key('S', "wall_screen[facing=north]")
                    .key('B', "blinkenlight_panel")
                    .key('c', "command_console[facing=north]")
                    .key('s', "operator_chair[facing=south]")
                    .key('j', "holo_projector[face=down]")
                    .key('d', "door_status_light[face=south]")
                    .key('a', "access_pad[face=east]")
                    .key('k', "ceiling_coffer")
                    .key('K', "keyboard_shelf[facing=north]")
                    .key('e', "step_light[facing=north]")
                    .sides(0, 0, ".NNNNNNNN", ".NNNNNNNN")
                    .sides(1, 2, ".NWWWNNNN", ".NVVVNNNN")
                    .sides(3, 3, ".NNNNNNNN", ".NNNNNNNN")
                    .sides(4, 4, ".TTTTTTTT", ".UUUUUUUU")
                    .sides(5, 5, ".NNNNNNNN", ".NNNNNNNN")
                    .layer(0, "...........",
                            "...........",
                            ".....s.....",
                            ".....j.....",
                            "...s...s...",
                            "..ccccccc..",
                            "...........",
                            "..e.....e..",
                            "BB.......BB")
                    .layer(1, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "..........a",
                            "...........",
                            "BBSSSSSSSBB")
                    .layer(2, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            ".d.......d.",
                            "BBSSSSSSSBB")
                    .layer(3, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "..SSSSSSS..")
                    .layer(5, "...........",
                            "...........",
                            "...kkkkk...",
                            "...........",
                            "...........",
                            "...kkkkk...")
                    .build();

    /** The server vault: two rack walls, blinkenlight and patch rows, a cable tray and
     * hanging cables above, a duct with a fan overhead. */
    static final ShowroomScene SERVER_VAULT =
            ShowroomScene
                    .scene("server_vault", "SERVER VAULT", "Command racks + Conduits")
                    .shell("circuit_plating", "hull_starsteel", "hull_starsteel")
                    .key('x', "server_rack[facing=east]")
                    .key('X', "server_rack[facing=west]")
                    .key('b', "blinkenlight_panel")
                    .key('s', "panel_starsteel")
                    .key('R', "server_rack[facing=north]")
                    .key('D', "drive_rack[facing=north]")
                    .key('P', "patch_panel[facing=north]")
                    .key('c', "hanging_cables")
                    .key('t', "cable_tray[face=up,axis=x]")
                    .key('l', "light_strip[face=up,axis=x]")
                    .key('u', "duct[axis=x]")
                    .key('f', "duct_fan[facing=east]")
                    .key('m', "maintenance_panel[face=south,open=true]")
                    .key('n', "deck_sign[face=south,number=4]")
                    .key('w', "warning_placard[face=south,symbol=voltage]")
                    .sides(0, 1, ".xxxxxxxs", ".XXXXXXXs")
                    .sides(2, 3, ".bbbbbbbs", ".bbbbbbbs")
                    .sides(4, 5, ".ssssssss", ".ssssssss")
                    .layer(0, "...........",
                            "...........",
                            "...........",
                            "..RRRRRRR..",
                            "...........",
                            "...........",
                            "..DDDDDDD..",
                            "...........",
                            ".m.......m.")
                    .layer(1, "...........",
                            "...........",
                            "...........",
                            "..RRRRRRR..",
                            "...........",
                            "...........",
                            "..DDDDDDD..")
                    .layer(2, "...........",
                            "...........",
                            "...........",
                            "..RRRRRRR..",
                            "...........",
                            "...........",
                            "..DDDDDDD..",
                            "...........",
                            ".w...n...w.")
                    .layer(3, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "..PPPPPPP..")
                    .layer(4, "...........",
                            "...........",
                            "...........",
                            "...........",
                            "..c.....c..")
                    .layer(5, "...........",
                            ".ttttttttt.",
                            "...........",
                            "...........",
                            "..c.....c..",
                            ".lllllllll.",
                            "...........",
                            ".uuuuuuuuf.")
                    .build();

    /** An airlock sequence: sliding doors flanked by smart glass, a blast door at the far
     * end, an access pad, hazard-striped floor, portholes and rivet plates down the hall. */
    static final ShowroomScene AIRLOCK =
            ShowroomScene
                    .scene("airlock", "AIRLOCK SEQUENCE", "Bulkhead doors")
                    .shell("hull_nero_alloy", "mars_rust_plate", "hull_nero_alloy")
                    .key('N', "hull_starsteel")
                    .key('A', "airlock_frame")
                    .key('G', "smart_glass")
                    .key('L', "!sliding_door[facing=south,hinge=left]")
                    .key('R', "!sliding_door[facing=south,hinge=right]")
                    .key('X', "!blast_door[facing=north,part=7]")
                    .key('O', "porthole[axis=z]")
                    .key('s', "door_status_light[face=north]")
                    .key('p', "access_pad[face=south]")
                    .key('H', "hazard_stripe[face=down,axis=x,edge=true]")
                    .key('k', "hazard_stripe[face=south,axis=y]")
                    .key('z', "hazard_stripe[face=west,axis=z]")
                    .key('Z', "hazard_stripe[face=east,axis=z]")
                    .key('r', "rivet_plate[face=west]")
                    .key('q', "rivet_plate[face=east]")
                    .key('i', "iris_hatch[face=up]")
                    .key('t', "pressure_trapdoor[facing=north,half=bottom]")
                    .key('w', "warning_placard[face=south,symbol=oxygen]")
                    .key('m', "mars_dust_drift_tile[facing=north]")
                    .sides(0, 0, ".zzzzzzzz", ".ZZZZZZZZ")
                    .sides(1, 4, ".rrrrrrrr", ".qqqqqqqq")
                    .sides(5, 5, ".zzzzzzzz", ".ZZZZZZZZ")
                    .layer(0, "...........",
                            "...kHHk....",
                            "NNNALRANNNN",
                            "..HHHHHHH..",
                            ".........t.",
                            "..HHHHHHH..",
                            "NNNA.X.ANNN",
                            "...........",
                            "mmmmmmmmmmm")
                    .layer(1, "...........",
                            "...k..k.p..",
                            "NGGA..AGGGN",
                            "...s..s....",
                            "...........",
                            "...........",
                            "NNNA...ANNN")
                    .layer(2, "...........",
                            "...........",
                            "NNNAAAANNNN",
                            "...........",
                            "...........",
                            ".w.......w.",
                            "NONA...ANON")
                    .layer(3, "...........",
                            "...........",
                            "NNNNNNNNNNN",
                            "...........",
                            "...........",
                            "...........",
                            "NNNAAAAANNN")
                    .layer(4, "...........",
                            "...........",
                            "NNNNNNNNNNN",
                            "...........",
                            "...........",
                            "...........",
                            "NNNNNNNNNNN")
                    .layer(5, "...........",
                            "...........",
                            "NNNNNNNNNNN",
                            "...........",
                            ".....i.....",
                            "...........",
                            "NNNNNNNNNNN")
                    .hook(bay -> {
                        // Opens both sliding doors.
                        bay.openDoor(4, 0, 2);
                        // The arguments are (x, y, z) cells of the layer 0 plan above. In its row
                        // 2, "NNNALRANNNN", x=4 holds the left-hinged sliding door 'L' and x=5
                        // holds the right-hinged 'R', so the two calls address the two door
                        // halves. If that row is edited, these numbers have to move with the door
                        // characters or the calls will point at other blocks.
                        bay.openDoor(5, 0, 2);
                    })
                    .build();

    /** A Chroma corridor: a Hub on the floor, light pillars and strips down the hall,
     * neon tubes along the ceiling. The built corridor links its lights to the Hub and
     * starts an axis-wave scene. */
    static final ShowroomScene CHROMA_CORRIDOR =
            ShowroomScene
                    .scene("chroma_corridor", "CHROMA CORRIDOR", "Hub + linked lights, scene 1")
                    .shell("floor_tile", "hull_void_crystal", "hull_starsteel")
                    .key('V', "hull_void_crystal")
                    .key('H', "!chroma_hub")
                    .key('C', "chroma_cube")
                    .key('I', "starsteel_pillar[axis=y]")
                    .key('J', "starsteel_pillar[axis=x]")
                    .key('P', "light_pillar[axis=y]")
                    .key('s', "light_strip[face=down,axis=z]")
                    .key('l', "light_strip[face=west,axis=y]")
                    .key('L', "light_strip[face=east,axis=y]")
                    .key('e', "edge_trim[facing=east,half=top]")
                    .key('E', "edge_trim[facing=west,half=top]")
                    .key('n', "neon_tube[face=up,axis=z]")
                    .key('r', "halo_ring")
                    .key('c', "cage_lamp[face=up]")
                    .key('k', "ceiling_coffer")
                    .sides(0, 4, ".VlVVlVVl", ".VLVVLVVL")
                    .sides(5, 5, ".eeeeeeee", ".EEEEEEEE")
                    .layer(0, "...........",
                            ".....H.....",
                            "...s...s...",
                            ".P.s...s.P.",
                            "...s...s...",
                            "...s...s...",
                            ".P.s...s.P.",
                            "...s...s...",
                            "...JJJJJ...")
                    .layer(1, "...........",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...ICCCI...")
                    .layer(2, "...........",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...ICCCI...")
                    .layer(3, "...........",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...........",
                            ".P.......P.",
                            "...........",
                            "...ICCCI...")
                    .layer(4, "...........",
                            "...........",
                            "...........",
                            ".P...r...P.",
                            "...........",
                            "...........",
                            ".P...r...P.",
                            "...........",
                            "...JJJJJ...")
                    .layer(5, "...........",
                            "..n.kkk.n..",
                            "..n.kkk.n..",
                            "..n.kkk.n..",
                            "..nckkkcn..",
                            "..n.kkk.n..",
                            "..n.kkk.n..",
                            "..n.kkk.n..",
                            "..n.kkk.n..")
                    .hook(ShowroomScenes::playChroma)
                    .build();

    /**
     * Hook for CHROMA_CORRIDOR, run as three dependent steps that each end the method early on
     * failure. It finds the network of the hub placed in the bay, links the lights inside the
     * corridor's box to that network, then saves and starts a single-zone axis-wave scene on it. A
     * missing network is only noted, while failed linking or saving is reported as an error.
     * Nothing here removes placed blocks or undoes links.
     */
    private static void playChroma(Showroom.Bay bay) {
        // The owner is used twice below: as the player for linkBox and as the UUID the scene is
        // saved under. That is why a null owner stops the method before either call.
        ServerPlayer owner = bay.owner();
        // (5, 0, 1) is where the plan puts the '!chroma_hub' key 'H': layer 0, row 1
        // ".....H.....", column 5. Moving the hub in the plan means changing these numbers too.
        // Per the note below, an id of 0 stands for a hub without a network.
        long id = bay.hubNetwork(5, 0, 1);
        // Either condition stops before any linking, since both linkBox and save need a player and
        // a real network id.
        if (owner == null || id == 0) {
            // Reported through note rather than error, because the message treats this as one of
            // the expected cases it lists; the corridor keeps its blocks and only the effect is
            // skipped.
            bay.note("the hub has no network (no player, Chroma disabled, or the hub cap is reached); lights are static");
            // Returning here means linkBox and ChromaScenes.save are never called, so there are no
            // links to undo.
            return;
        }
        // The box runs from bay cell (0, -1, 0) to (10, 6, 9). x 0–10 matches the 11-character
        // plan rows, y runs from one level below layer 0 to one above layer 5, and z 0–9 covers
        // the nine plan rows plus one. Every pillar, strip, tube and cube in the plan therefore
        // falls inside it.
        ChromaNetworks.Selection selection =
                ChromaNetworks.linkBox(bay.level(), owner, id, bay.at(0, -1, 0), bay.at(10, 6, 9));
        // Two separate failures are caught: a verdict that is not OK, and an OK verdict that
        // linked nothing. Either way the method stops, so save is never reached with zero linked
        // lights.
        if (!selection.verdict().isOk() || selection.linked() == 0) {
            // String concatenation uses the verdict's toString, so that decides the text shown
            // after the prefix.
            bay.error("linking the corridor failed: " + selection.verdict());
            // Stopping here skips building and saving the scene; this method does not undo any
            // links linkBox did make.
            return;
        }
        // The scene holds a single ZoneAssignment, whose two leading arguments are both 0,
        // carrying one AXIS_WAVE program. Its parameters are primary RGB (34, 232, 255), secondary
        // RGB (138, 92, 255), axis index 2, wavelength 18 and a period of 200 ticks. List.of makes
        // the zone list immutable, so the scene cannot gain zones after construction.
        Scene scene = new Scene("Showroom",
                List.of(new ZoneAssignment(0, 0,
                        new EffectProgram(EffectType.AXIS_WAVE,
                                EffectParams.builder().primary(ChromaColor.of(34, 232, 255))
                                        .secondary(ChromaColor.of(138, 92, 255)).axis(2).wavelength(18)
                                        .periodTicks(200).build()))));
        // The store comes from ChromaNetworks.store for this level. The call also receives the
        // hub's network id, the owner's UUID, the scene, and the level's current game time, with
        // the 0 and true arguments passed as they stand. The outcome comes back as a ChromaVerdict
        // that is checked below.
        ChromaVerdict verdict =
                ChromaScenes.save(ChromaNetworks.store(bay.level()), id, owner.getUUID(), 0, scene, true,
                        bay.level().getGameTime());
        // An OK verdict needs nothing further, and since this is the last step the method ends
        // here either way; only a failure is reported.
        if (!verdict.isOk()) {
            bay.error("starting the scene failed: " + verdict);
        }
    }

    /** A seven-worlds museum: each world gets a plinth with its base block and globe, a
     * column of its blocks, any further blocks beside the plinth, and a holo sign. */
    static final ShowroomScene SEVEN_WORLDS =
            ShowroomScene
                    .scene("seven_worlds", "SEVEN WORLDS MUSEUM", "One plinth bay per world")
                    .shell("panel_nero_alloy", "hull_void_crystal", "hull_nero_alloy")
                    .key('v', "panel_void_crystal")
                    .key('o', "sconce_bar[facing=east,vertical=true]")
                    .key('O', "sconce_bar[facing=west,vertical=true]")
                    .key('l', "light_strip[face=up,axis=x]")
                    .sides(0, 1, ".vvvv...v", ".vvvv...v")
                    .sides(2, 2, ".vovv...o", ".vOvv...O")
                    .sides(3, 5, ".vvvvvvvv", ".vvvvvvvv")
                    .layer(5, "...........",
                            "...........",
                            ".lllllllll.",
                            "...........",
                            "...........",
                            ".lllllllll.")
                    .hook(ShowroomScenes::worlds)
                    .build();

    // Display name, globe id, then the world's blocks.
    static final List<List<String>> WORLDS = List.of(
            List.of("STATION", "station", "station_plating", "station_tread_plate",
                    "station_thermal_blanket"),
            List.of("LUNA", "luna", "luna_regolith_brick", "luna_bootprint_tile",
                    "luna_mare_column[axis=y]", "luna_bead_glass"),
            List.of("MARS", "mars", "mars_rust_plate", "mars_wind_strata_brick",
                    "mars_spherule_stone", "mars_dust_drift_tile[facing=north]"),
            List.of("CINDARA", "cindara", "cindara_ember_basalt", "cindara_slag_brick",
                    "cindara_ash_tile"),
            List.of("GLACIRA", "glacira", "glacira_snow_brick", "glacira_bubble_ice",
                    "glacira_cryo_fin[axis=y]", "glacira_frost_plate"),
            List.of("GREENXERTZ", "greenxertz", "greenxertz_woven_chitin", "greenxertz_spore_tile",
                    "greenxertz_hive_comb"),
            List.of("NYXARA", "nyxara", "nyxara_shard_mosaic", "nyxara_faceted_crystal",
                    "nyxara_geode_block"));
    // Plinth positions (x, z), one per world.
    private static final int[][] WORLD_SPOTS = {{1, 6}, {4, 6}, {7, 6}, {10, 6}, {2, 3}, {5, 3}, {8, 3}};

    /**
     * Hook for SEVEN_WORLDS. For each world, at the spot with the same index in WORLD_SPOTS, it
     * places a base block with the world's globe on top and a column of the world's blocks one row
     * behind. Any blocks from index height+1 onward go one level down beside the plinth, and a
     * holo sign shows the world's name and block count. Back-row spots (z=6) get a taller column
     * with the sign on top. Front-row spots (z=3) get a shorter column with the sign in front of
     * the plinth.
     */
    private static void worlds(Showroom.Bay bay) {
        // WORLDS and WORLD_SPOTS are parallel arrays of seven entries each. A world added without
        // a matching spot would make WORLD_SPOTS[i] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < WORLDS.size(); i++) {
            // Each entry has a fixed layout: display name at 0, globe id at 1, and block specs
            // from 2 on. An entry needs at least four elements, or the column's modulo below
            // divides by zero.
            List<String> world = WORLDS.get(i);
            // The first four spots have z=6 and the last three z=3. So STATION, LUNA, MARS and
            // CINDARA form the back row at x 1, 4, 7 and 10, while GLACIRA, GREENXERTZ and NYXARA
            // form the front row at x 2, 5 and 8.
            int x = WORLD_SPOTS[i][0], z = WORLD_SPOTS[i][1];
            // Drops the display name and globe id, leaving only block specs: index 0 is the base,
            // and the rest feed the column and side placements. For LUNA this leaves four entries,
            // from luna_regolith_brick to luna_bead_glass.
            List<String> blocks = world.subList(2, world.size());
            // Keyed off the spot's z rather than the index, so moving a spot between rows also
            // changes its column height and sign position.
            boolean back = z >= 5; // back-row plinths
            // The base sits on layer 0 at the spot itself, e.g. station_plating at (1, 0, 6).
            bay.set(x, 0, z, blocks.get(0)); // base
            // The globe's world property comes from the entry's second element. For example,
            // STATION's globe is world_globe[world=station] at (1, 1, 6), directly on its base.
            bay.set(x, 1, z, "world_globe[world=" + world.get(1) + "]");
            // A column of the world's blocks next to the plinth, taller in the back row.
            int height = back ? 3 : 2;
            // The column sits one row behind the plinth at z+1 and starts at y=0, so a back-row
            // column fills y 0–2 and a front-row column fills y 0–1.
            for (int y = 0; y < height; y++) {
                // Cycles through block indexes 1 to size-1 by taking y modulo size-1. STATION has
                // three blocks, so size-1 is 2 and y=0,1,2 pick indexes 1, 2, 1: tread plate,
                // thermal blanket, tread plate. LUNA has four, so y=0,1,2 pick 1, 2, 3 with no
                // repeat. A world with a single block would divide by zero here and throw
                // ArithmeticException.
                bay.set(x, y, z + 1, blocks.get(1 + y % (blocks.size() - 1)));
            }
            // Remaining blocks go beside the plinth, one level down, alternating sides.
            int k = height + 1;
            // Extras start at the index just past the column height: 4 for the back row, 3 for the
            // front. The x offset goes -1, +1, +3 for successive extras. With the table as shown,
            // back-row worlds have at most four blocks and get none, and GREENXERTZ and NYXARA
            // have three and get none. Only GLACIRA's fourth block, glacira_frost_plate, is
            // placed, at (1, -1, 3).
            for (int side = -1; k < blocks.size(); k++, side += 2) {
                // y is -1, one level below the base on layer 0, in the same z row as the plinth.
                bay.set(x + side, -1, z, blocks.get(k));
            }
            // Back-row signs go at y=3 on z+1, directly above the three-high column at y 0–2.
            // Front-row signs go at y=0 on z-1, in the row in front of the plinth. For MARS at (7,
            // 6) that gives (7, 3, 7); for NYXARA at (8, 3) it gives (8, 0, 2).
            int ly = back ? 3 : 0, lz = back ? z + 1 : z - 1;
            // The sign block is placed first, so the following bay.sign call addresses a holo_sign
            // at the same cell.
            bay.set(x, ly, lz, "holo_sign[facing=north]");
            // Two text lines are written: the display name, and the count of block specs left
            // after the name and globe id. LUNA therefore reads "LUNA" over "4 blocks", and
            // STATION reads "3 blocks".
            bay.sign(x, ly, lz, world.get(0), (blocks.size()) + " blocks");
        }
    }

    /** An ancient vault: pillars and arch lintels, glyph blocks set in the walls, dormant
     * cores around a redstone block, glyph rows across the back. */
    static final ShowroomScene ANCIENT_VAULT =
            ShowroomScene
                    .scene("ancient_vault", "ANCIENT VAULT", "Ancients")
                    .shell("ancient_brick", "ancient_brick", "cracked_ancient_brick")
                    .key('B', "ancient_brick")
                    .key('I', "ancient_pillar[axis=y]")
                    .key('a', "arch_lintel[facing=north]")
                    .key('0', "glyph_block[glyph=0]")
                    .key('1', "glyph_block[glyph=1]")
                    .key('2', "glyph_block[glyph=2]")
                    .key('3', "glyph_block[glyph=3]")
                    .key('4', "glyph_block[glyph=4]")
                    .key('5', "glyph_block[glyph=5]")
                    .key('6', "glyph_block[glyph=6]")
                    .key('7', "glyph_block[glyph=7]")
                    .key('g', "glyph_strip[face=down,axis=x]")
                    .key('D', "dormant_core[powered=true]")
                    .key('d', "dormant_core[powered=false]")
                    .key('x', "cracked_ancient_brick")
                    .key('R', "minecraft:redstone_block")
                    .sides(0, 0, ".BBIBBIBB", ".BBIBBIBB")
                    // Glyph blocks set into the walls between the pillars.
                    .sides(1, 1, ".B2IB5IB0", ".B6IB1IB4")
                    .sides(2, 2, ".x7IB3Ix2", ".B3Ix7IB5")
                    .sides(3, 3, ".B4IB0IB6", ".x1IB4IB7")
                    .sides(4, 5, ".BxIBBIxB", ".xBIBxIBB")
                    // Dormant cores and glyphs around a redstone block, a glyph strip on
                    // the floor, glyph rows across the back.
                    .layer(0, "...........",
                            ".I.......I.",
                            "...........",
                            "..ggggggg..",
                            ".....3.....",
                            "...d4R6d...",
                            ".....5.....",
                            ".I.......I.",
                            "x.........x")
                    .layer(1, "...........",
                            ".I.......I.",
                            "...........",
                            "...........",
                            "...........",
                            ".....D.....",
                            "...........",
                            ".I.......I.",
                            "...01234...")
                    .layer(2, "...........",
                            ".I.......I.",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            ".I.......I.",
                            "...56701...")
                    .layer(3, "...........",
                            ".I.......I.",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            ".I.......I.",
                            "...23456...")
                    .layer(4, "...........",
                            ".I.......I.",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            ".I.......I.",
                            "x.......x..")
                    // Arch lintels between the pillars.
                    .layer(5, "...........",
                            ".IaaaaaaaI.",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            "...........",
                            ".IaaaaaaaI.")
                    .build();

    /** The eight showroom scenes, in show order. */
    public static final List<ShowroomScene> ALL = List.of(
            REACTOR_HALL, OBSERVATION_DECK, COMMAND_BRIDGE, SERVER_VAULT,
            AIRLOCK, CHROMA_CORRIDOR, SEVEN_WORLDS, ANCIENT_VAULT);
}
