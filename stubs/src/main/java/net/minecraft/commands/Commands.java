// Stand-in for Minecraft's Commands: the server's command dispatcher, the builder shortcuts and permission
// level the mod's command trees use, running a typed command line, and the few vanilla commands the mod runs
// itself: tp @s <x y z> [<yaw pitch>] (capture goto and restore), time set <n> and gamemode <mode> (capture).
package net.minecraft.commands;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

public class Commands {
    /** Operators who may change the world and run cheat commands. */
    public static final int LEVEL_GAMEMASTERS = 2;

    /** Which server the commands are built for; the example host's runs in the client's JVM. */
    public enum CommandSelection { INTEGRATED }

    /** The source itself ({@code @s}), the only selector the mod writes. */
    private static final ArgumentType<String> SELF = reader -> {
        // Only a bare @s parses; the game's tp takes any entity selector.
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (!reader.getString().substring(start, reader.getCursor()).equals("@s")) {
            reader.setCursor(start);
            throw reader.error("Expected @s");
        }
        return "@s";
    };

    private static final ArgumentType<GameType> GAME_TYPE = reader -> {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        return Arrays.stream(GameType.values()).filter(t -> t.getName().equals(name)).findFirst().orElseThrow(() -> {
            reader.setCursor(start);
            return reader.error("Unknown game mode '" + name + "'");
        });
    };

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("tp").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("targets", SELF)
                        .then(argument("location", numbers(3))
                                .executes(ctx -> teleport(ctx, null))
                                .then(argument("rotation", numbers(2))
                                        .executes(ctx -> teleport(ctx, ctx.getArgument("rotation", double[].class)))))));
        // Whole ticks only; the game's time set also takes day, noon, night, midnight and unit
        // suffixes such as 1d.
        dispatcher.register(literal("time").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("set").then(argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                        .executes(ctx -> setTime(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))))));
        // No targets argument, so only the source's own player changes, where the game's gamemode
        // takes optional targets.
        dispatcher.register(literal("gamemode").requires(hasPermission(LEVEL_GAMEMASTERS))
                .then(argument("gamemode", GAME_TYPE).executes(ctx -> {
                    GameType mode = ctx.getArgument("gamemode", GameType.class);
                    if (!ctx.getSource().getPlayerOrException().setGameMode(mode)) {
                        return 0;
                    }
                    String name = mode.getName();
                    ctx.getSource().sendSuccess(() -> Component.literal("Set own game mode to "
                            + Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode"), true);
                    return 1;
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line as typed in chat (the leading "/" optional); what goes wrong is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** {@code count} numbers, one space between each. */
    private static ArgumentType<double[]> numbers(int count) {
        // Absolute numbers only; the game's coordinates also take the ~ and ^ relative forms.
        return reader -> {
            double[] values = new double[count];
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') {
                        throw reader.error("Incomplete (expected " + count + " numbers)");
                    }
                    reader.skip();
                }
                int start = reader.getCursor();
                String text = reader.readUnquotedString();
                try {
                    values[i] = Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    values[i] = Double.NaN;
                }
                if (!Double.isFinite(values[i])) {
                    reader.setCursor(start);
                    throw reader.error("Expected a number");
                }
            }
            return values;
        };
    }

    /** Moves the source's entity, off any vehicle, to the location and, when given, the look (yaw, pitch). */
    private static int teleport(CommandContext<CommandSourceStack> ctx, double[] rotation) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        Entity entity = source.getEntity();
        if (entity == null) {
            throw new CommandSyntaxException("No entity was found");
        }
        double[] at = ctx.getArgument("location", double[].class);
        if (entity.isPassenger()) {
            entity.stopRiding();
        }
        entity.setPos(at[0], at[1], at[2]);
        if (rotation != null) {
            entity.setYRot((float) rotation[0]);
            entity.setXRot((float) rotation[1]);
        }
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f",
                source.getPlayer().getScoreboardName(), at[0], at[1], at[2])), true);
        return 1;
    }

    /** Sets the time of day in every level, as the game's time command does. */
    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return 1;
    }
}
