/*
 * Registers two command subtrees. The export command lets a player write their own Chroma data to
 * a file, no more often than a cooldown allows. The claim command lets an operator take over the
 * orphaned network at their own position. Both commands need a player as the source and reply with
 * translatable messages. They return 1 on success and 0 on refusal.
 */
package za.co.weldedor.nerodecor.chroma.server.privacy;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import za.co.weldedor.nerodecor.NeroDecorCommon;
import za.co.weldedor.nerodecor.chroma.server.ChromaConfig;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;

/**
 * Command subtrees for Chroma's privacy export and the operator claim of orphaned networks.
 */
public final class ChromaPrivacyCommands {

    private ChromaPrivacyCommands() {
    }

    /** {@code privacy} subtree: {@code privacy export}. */
    public static LiteralArgumentBuilder<CommandSourceStack> privacyNode() {
        return Commands.literal("privacy")
                .then(Commands.literal("export").executes(ctx -> export(ctx.getSource())));
    }

    /** {@code chroma} subtree: {@code chroma claim}, operator-only. */
    public static LiteralArgumentBuilder<CommandSourceStack> chromaNode() {
        return Commands.literal("chroma")
                .then(Commands.literal("claim")
                        .requires(operator())
                        .executes(ctx -> claim(ctx.getSource())));
    }

    /** Writes the calling player's Chroma export, subject to a cooldown. */
    private static int export(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        UUID subject = player.getUUID();
        long now = ChromaPrivacy.now();
        // tryAcquire answers with the remaining wait in milliseconds; any positive value means
        // this export is refused.
        long wait = ChromaExport.COOLDOWN.tryAcquire(subject, now);
        if (wait > 0L) {
            // The wait is rounded up to whole seconds, so a short remainder never shows as zero: 1
            // ms gives (1+999)/1000 = 1, and 1001 ms gives 2.
            source.sendFailure(Component.translatable("message.nerodecor.privacy.export.cooldown",
                    Long.toString((wait + 999L) / 1000L)));
            return 0;
        }
        Path dir = ChromaExport.directory(source.getServer());
        // Expired exports are cleared before writing, using the same timestamp as the cooldown
        // check.
        ChromaExport.purgeExpired(dir, now);
        try {
            // The configured retention periods are passed into the export, and the returned string
            // is shown to the player as the file's location.
            String located = ChromaExport.write(dir, subject,
                    ChromaExport.build(subject, ChromaExport.collect(source.getServer()), now,
                            ChromaConfig.ORPHAN_RETENTION_DAYS.get(),
                            ChromaConfig.INACTIVE_RETENTION_DAYS.get()));
            source.sendSuccess(() -> Component.translatable(
                    "message.nerodecor.privacy.export.done", located,
                    Integer.toString(ChromaExport.RETENTION_DAYS)), false);
            return 1;
        } catch (IOException | RuntimeException e) {
            // Only the exception class is logged, and the player's identity never reaches the log.
            NeroDecorCommon.LOGGER.warn("[NeroDecor] A Chroma export could not be written ({}).",
                    e.getClass().getName());
            source.sendFailure(Component.translatable("message.nerodecor.privacy.export.failed"));
            return 0;
        }
    }

    private static int claim(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The source's position is floored to block coordinates, so x = -0.5 becomes block -1.
        BlockPos pos = BlockPos.containing(source.getPosition());
        ChromaVerdict verdict = ChromaPrivacy.claimAt(
                source.getLevel(), pos.getX(), pos.getY(), pos.getZ(), player.getUUID());
        // Any verdict that is not ok gets the same no-orphan message, including refusals from the
        // store.
        if (verdict.isOk()) {
            source.sendSuccess(() -> Component.translatable("message.nerodecor.chroma.claimed"), false);
            return 1;
        }
        source.sendFailure(Component.translatable("message.nerodecor.chroma.no_orphan"));
        return 0;
    }

    /**
     * Claiming rewrites another player's data, so it requires game-master permission.
     */
    static Predicate<CommandSourceStack> operator() {
        // Gamemaster level is permission level 2.
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }
}
