package za.co.weldedor.nerodecor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import za.co.weldedor.nerodecor.chroma.server.privacy.ChromaPrivacyCommands;
import za.co.weldedor.nerodecor.command.showroom.BlockGrid;
import za.co.weldedor.nerodecor.command.showroom.CameraPresets;
import za.co.weldedor.nerodecor.command.showroom.Showroom;
import za.co.weldedor.nerodecor.command.showroom.ShowroomScenes;

/**
 * NeroDecor's command surface. Building and clearing the showroom gallery
 * ( {@code /nerodecor gallery} / {@code gallery clear} ) mutates the world, so both
 * are operator-gated at the command level via permission predicates; the layout is
 * {@link Showroom}, the scene catalogue data is {@link ShowroomScenes}.
 */
public final class NeroDecorCommands {

    private NeroDecorCommands() {
    }

    /**
     * Builds the full {@code /nerodecor} literal tree.
     *
     * @param dispatcher the server's mutable command dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Privacy and chroma nodes sit under the player-only root, so they inherit that gate but
        // not the operator gate.
        dispatcher.register(Commands.literal("nerodecor")
                // player-only at the command level
                .requires(src -> src.getPlayer() != null)
                .then(Commands.literal("gallery")
                        .requires(operator())
                        .executes(ctx -> showroom(ctx.getSource()))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearShowroom(ctx.getSource())))
                        // Every decor block on show, plus paint swatches and a Chroma demo.
                        .then(Commands.literal("grid")
                                .executes(ctx -> grid(ctx.getSource()))
                                .then(Commands.literal("clear")
                                        .executes(ctx -> clearGrid(ctx.getSource())))))
                // Gallery capture tooling: jump to a preset viewpoint. Operator-gated at
                // the command level and per run.
                .then(Commands.literal("capture")
                        .requires(operator())
                        .then(Commands.literal("goto")
                                .then(Commands.argument("preset", StringArgumentType.word())
                                        .executes(ctx -> captureGoto(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "preset"))))))
                // Chroma privacy and hub diagnostics subcommands.
                .then(ChromaPrivacyCommands.privacyNode())
                .then(ChromaPrivacyCommands.chromaNode()));
    }

    /** Showroom position per dimension. */
    private static final Map<ResourceKey<Level>, BlockPos> SHOWROOMS = new HashMap<>();

    /** Block grid position per dimension. */
    private static final Map<ResourceKey<Level>, BlockPos> GRIDS = new HashMap<>();

    /**
     * Gamemaster level (2) is shared by both the command-tree requires and allowed, so the two
     * gates cannot drift apart.
     */
    private static Predicate<CommandSourceStack> operator() {
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }

    /** Op-player predicate shared between the command-level gate and the executors. */
    private static boolean allowed(CommandSourceStack source) {
        // The executors test this again even though the tree already has requires gates. The root
        // requires a player and the gallery and capture nodes require operator permission.
        return source.getPlayer() != null && operator().test(source);
    }

    private static int showroom(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        // The player check above runs first so that a non-player source gets the player message
        // rather than the rights message.
        if (!allowed(source)) {
            source.sendFailure(Component.literal("The NeroDecor showroom needs operator rights."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = Showroom.originFor(BlockPos.containing(source.getPosition()));
        // Checked before anything is placed so that an over-height origin never leaves a
        // half-built showroom.
        if (!Showroom.fits(level, origin)) {
            source.sendFailure(Component.literal(
                    "The showroom does not fit inside the build height here."));
            return 0;
        }
        Showroom.Result result = Showroom.build(level, origin, player);
        // Recorded only after a build has run, even if it reported errors, so that clear can still
        // remove what was placed. The maps live in memory only, so they are empty again after a
        // restart.
        SHOWROOMS.put(level.dimension(), origin);
        BlockPos lo = result.min();
        BlockPos hi = result.max();
        source.sendSuccess(() -> Component.literal("NeroDecor showroom built: "
                + ShowroomScenes.ALL.size() + " bays, " + result.placed()
                + " blocks, from " + lo.toShortString() + " to " + hi.toShortString()
                + ". Walk the corridor east; /nerodecor gallery clear removes it."), false);
        for (String note : result.notes()) {
            source.sendSystemMessage(Component.literal("Note: " + note));
        }
        for (String error : result.errors()) {
            source.sendFailure(Component.literal(error));
        }
        // Notes are informational, but any build error turns the command result into 0 even though
        // blocks were placed.
        return result.errors().isEmpty() ? 1 : 0;
    }

    /**
     * Clears this dimension's showroom at its remembered build position, then drops the
     * position record. Nothing is changed unless a previous build is remembered.
     */
    private static int clearShowroom(CommandSourceStack source) {
        if (!allowed(source)) {
            source.sendFailure(Component.literal("The NeroDecor showroom needs operator rights."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        // Removed before clearing, so a second clear in a row finds nothing and changes nothing.
        // The map holds only one origin per dimension: a second build overwrites the first, and
        // only the latest one can be cleared.
        BlockPos origin = SHOWROOMS.remove(level.dimension());
        if (origin == null) {
            source.sendFailure(Component.literal(
                    "No NeroDecor showroom has been built in this dimension since the server"
                            + " started, so there is nothing to clear. Nothing was changed."));
            return 0;
        }
        Showroom.Cleared cleared = Showroom.clear(level, origin);
        // The bounds are recomputed from the origin because clear returns only counts.
        BlockPos lo = Showroom.min(origin);
        BlockPos hi = Showroom.max(origin);
        source.sendSuccess(() -> Component.literal("NeroDecor showroom cleared ("
                + cleared.blocks() + " blocks, " + cleared.hubs()
                + " Chroma hub network(s), " + lo.toShortString() + " to "
                + hi.toShortString() + ")."), false);
        return 1;
    }

    /**
     * Builds the block grid near the executor: every decor block, paint swatches, and
     * a Chroma demo.
     */
    private static int grid(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        if (!allowed(source)) {
            source.sendFailure(Component.literal("The NeroDecor block grid needs operator rights."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        BlockPos origin = BlockGrid.originFor(BlockPos.containing(source.getPosition()));
        BlockGrid.Layout layout = BlockGrid.layout();
        // The same layout object is used for the fit check; the build works from the origin alone.
        if (!BlockGrid.fits(level, origin, layout)) {
            source.sendFailure(Component.literal(
                    "The block grid does not fit inside the build height here."));
            return 0;
        }
        BlockGrid.Result result = BlockGrid.build(level, origin, player);
        GRIDS.put(level.dimension(), origin);
        BlockPos lo = result.min();
        BlockPos hi = result.max();
        source.sendSuccess(() -> Component.literal("NeroDecor block grid built: "
                + result.shown().size() + " blocks in " + BlockGrid.COLLECTIONS.size()
                + " collections, plus paint swatches and a Chroma demo ("
                + result.placed() + " placed, " + lo.toShortString() + " to "
                + hi.toShortString() + "). /nerodecor gallery grid clear removes it."), false);
        for (String note : result.notes()) {
            source.sendSystemMessage(Component.literal("Note: " + note));
        }
        for (String error : result.errors()) {
            source.sendFailure(Component.literal(error));
        }
        // Errors decide the result as they do for the showroom: any error gives 0.
        return result.errors().isEmpty() ? 1 : 0;
    }

    /**
     * Clears this dimension's block grid at its remembered build position, like
     * {@link #clearShowroom}: nothing is changed unless a previous build is remembered.
     */
    private static int clearGrid(CommandSourceStack source) {
        if (!allowed(source)) {
            source.sendFailure(Component.literal("The NeroDecor block grid needs operator rights."));
            return 0;
        }
        ServerLevel level = source.getLevel();
        // Same rule as the showroom: the record is dropped up front and only the most recent grid
        // per dimension is remembered.
        BlockPos origin = GRIDS.remove(level.dimension());
        if (origin == null) {
            source.sendFailure(Component.literal(
                    "No NeroDecor block grid has been built in this dimension since the server"
                            + " started, so there is nothing to clear. Nothing was changed."));
            return 0;
        }
        Showroom.Cleared cleared = BlockGrid.clear(level, origin);
        source.sendSuccess(() -> Component.literal("NeroDecor block grid cleared ("
                + cleared.blocks() + " blocks, " + cleared.hubs()
                + " Chroma hub network(s))."), false);
        return 1;
    }

    /**
     * Teleports the sender to a {@link CameraPresets} viewpoint expressed in offsets
     * from the remembered showroom/grid build origin. Unbuilt dimension → failure,
     * nothing moved.
     */
    private static int captureGoto(CommandSourceStack source, String id) {
        ServerPlayer player = source.getPlayer();
        // The null test comes first because allowed would also reject a non-player source, but
        // this way the player is known to be non-null below.
        if (player == null || !allowed(source)) {
            source.sendFailure(Component.literal("Capture viewpoints need operator rights."));
            return 0;
        }
        Optional<CameraPresets.Preset> found = CameraPresets.byId(id);
        if (found.isEmpty()) {
            source.sendFailure(Component.literal("No capture viewpoint named " + id + "."));
            return 0;
        }
        CameraPresets.Preset preset = found.get();
        ServerLevel level = source.getLevel();
        // Any preset target other than exactly "grid" is read as a showroom preset.
        boolean grid = "grid".equals(preset.target());
        // Read with get, not remove, so jumping to a viewpoint never forgets the build and a later
        // clear still works.
        BlockPos origin = (grid ? GRIDS : SHOWROOMS).get(level.dimension());
        if (origin == null) {
            source.sendFailure(Component.literal("No NeroDecor "
                    + (grid ? "block grid" : "showroom") + " has been built in this"
                    + " dimension since the server started; run /nerodecor gallery"
                    + (grid ? " grid" : "") + " first."));
            return 0;
        }
        // Runs the vanilla tp command as the sender, with its output suppressed.
        String tp = String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f",
                origin.getX() + preset.dx(), origin.getY() + preset.dy(), origin.getZ() + preset.dz(),
                preset.yaw(), preset.pitch());
        // The preset is applied through the server's own tp command rather than a direct teleport;
        // withSuppressedOutput keeps the command's feedback from reaching the sender, so success
        // is returned as 1 whether or not the move itself succeeded.
        source.getServer().getCommands().performPrefixedCommand(source.withSuppressedOutput(), tp);
        return 1;
    }
}
