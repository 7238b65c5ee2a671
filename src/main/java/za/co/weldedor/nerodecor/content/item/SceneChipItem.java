package za.co.weldedor.nerodecor.content.item;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import za.co.weldedor.nerodecor.chroma.ChromaResult;
import za.co.weldedor.nerodecor.chroma.Scene;
import za.co.weldedor.nerodecor.chroma.SceneAnimator;
import za.co.weldedor.nerodecor.chroma.SceneChipCodec;
import za.co.weldedor.nerodecor.chroma.SceneSlots;
import za.co.weldedor.nerodecor.chroma.server.ChromaAction;
import za.co.weldedor.nerodecor.chroma.server.ChromaNetworks;
import za.co.weldedor.nerodecor.chroma.server.ChromaScenes;
import za.co.weldedor.nerodecor.chroma.server.ChromaValidator;
import za.co.weldedor.nerodecor.chroma.server.ChromaVerdict;
import za.co.weldedor.nerodecor.chroma.server.HubNetwork;
import za.co.weldedor.nerodecor.content.block.ChromaHubBlockEntity;
import za.co.weldedor.nerodecor.registry.ChromaContent;

/**
 * The scene chip's rules, written down once so every caller says the
 * same things.
 * <p>
 * A chip holds ONE scene blob, encoded with {@link SceneChipCodec}.
 * Using it on a hub loads the scene into the hub; sneak-using it copies
 * the hub's running scene onto the chip.
 */
public class SceneChipItem extends Item {
    /**
     * What a load actually did. Carries the slot the scene went into,
     * or -1 when nothing was loaded.
     */
    public record Loaded(ChromaVerdict verdict, int slot) {}

    public SceneChipItem(Properties properties) {
        super(properties);
    }

    /**
     * The scene a chip holds, or empty when it is blank — or corrupt,
     * which reads exactly like blank.
     */
    public static Optional<Scene> scene(ItemStack chip) {
        // A stack without the component reads the same as a corrupt blob: both give empty.
        SceneChipData data = ChromaContent.SCENE_CHIP.get(chip);
        if (data == null) {
            return Optional.empty();
        }
        ChromaResult<Scene> decoded = SceneChipCodec.decode(data.data());
        return decoded.isOk() ? Optional.of(decoded.value()) : Optional.empty();
    }

    /**
     * Writes a scene onto a chip and stamps the dominant light into the
     * chip's own tint. Returns false when the scene cannot be encoded.
     */
    public static boolean write(ItemStack chip, Scene scene) {
        ChromaResult<byte[]> bytes = SceneChipCodec.encode(scene);
        if (!bytes.isOk()) {
            return false;
        }
        ChromaContent.SCENE_CHIP.set(chip, new SceneChipData(bytes.value()));
        int rgb = SceneAnimator.dominantRgb(scene);
        // The tint is stamped only after the payload is set, and only when encoding succeeded, so
        // a refused write leaves the chip's scene and tint unchanged.
        chip.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));
        return true;
    }

    /**
     * The chip's payload as a paste string. Empty when the chip is blank
     * or the payload cannot be turned into a share code.
     */
    public static Optional<String> shareCode(ItemStack chip) {
        SceneChipData data = ChromaContent.SCENE_CHIP.get(chip);
        if (data == null) {
            return Optional.empty();
        }
        ChromaResult<String> code = SceneChipCodec.toShareCode(data.data());
        return code.isOk() ? Optional.of(code.value()) : Optional.empty();
    }

    /**
     * Writes a pasted payload onto a chip. Only a payload that decodes to
     * a valid scene is allowed onto a chip.
     */
    public static boolean importShareCode(ItemStack chip, String code) {
        ChromaResult<byte[]> bytes = SceneChipCodec.fromShareCode(code);
        if (!bytes.isOk()) {
            return false;
        }
        // The pasted bytes are decoded and then encoded again by write, so the stored payload is
        // always the codec's own output for a valid scene.
        ChromaResult<Scene> scene = SceneChipCodec.decode(bytes.value());
        return scene.isOk() && write(chip, scene.value());
    }

    /**
     * Copies the chip's scene into the first free hub slot, or the active
     * slot (slot 0 when none is active) when none is free.
     * {@link ChromaVerdict#BAD_SCENE} is the blank answer.
     */
    public static Loaded load(ServerLevel level, ServerPlayer player, BlockPos hubPos, ItemStack chip) {
        if (!(level.getBlockEntity(hubPos) instanceof ChromaHubBlockEntity hub)) {
            return new Loaded(ChromaVerdict.NO_NETWORK, -1);
        }
        // A blank or corrupt chip answers BAD_SCENE before the network is looked up, so a blank
        // chip on a hub with no network still reports BAD_SCENE.
        Optional<Scene> scene = scene(chip);
        if (scene.isEmpty()) {
            return new Loaded(ChromaVerdict.BAD_SCENE, -1);
        }
        HubNetwork network = ChromaNetworks.store(level).get(hub.networkId());
        if (network == null) {
            return new Loaded(ChromaVerdict.NO_NETWORK, -1);
        }
        SceneSlots slots = network.scenes();
        int slot = slots.firstEmpty();
        if (slot == -1) {
            // With every slot full, the active slot is overwritten, or slot 0 when none is active;
            // a full hub therefore never refuses a load for lack of room.
            slot = slots.active() == -1 ? 0 : slots.active();
        }
        // Rights checks are left to ChromaScenes.save; the reported slot is -1 unless save answers
        // OK.
        ChromaVerdict verdict = ChromaScenes.save(level, player, network.id(), slot, scene.get(), true);
        return new Loaded(verdict, verdict.isOk() ? slot : -1);
    }

    /**
     * Copies the running scene onto the chip. Needs VIEW rights and
     * refuses when nothing is playing.
     */
    public static ChromaVerdict copy(ServerLevel level, ServerPlayer player, BlockPos hubPos, ItemStack chip) {
        if (!(level.getBlockEntity(hubPos) instanceof ChromaHubBlockEntity hub)) {
            return ChromaVerdict.NO_NETWORK;
        }
        HubNetwork network = ChromaNetworks.store(level).get(hub.networkId());
        // A null network is handed to checkAction, which answers before the network is
        // dereferenced below.
        ChromaVerdict role = ChromaValidator.checkAction(network, player.getUUID(), ChromaAction.VIEW);
        if (!role.isOk()) {
            return role;
        }
        Scene scene = network.scenes().activeScene();
        if (scene == null) {
            // BAD_SLOT here means nothing is playing; useOn turns it into the nothing_playing
            // message.
            return ChromaVerdict.BAD_SLOT;
        }
        return write(chip, scene) ? ChromaVerdict.OK : ChromaVerdict.BAD_SCENE;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof ChromaHubBlockEntity)) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel serverLevel)
                || !(context.getPlayer() instanceof ServerPlayer player)) {
            // SUCCESS on the client keeps the swing; work is server-side.
            return InteractionResult.SUCCESS;
        }
        ItemStack chip = context.getItemInHand();
        String prefix = "message.nerodecor.scene_chip.";
        // This uses the shift key itself rather than isSecondaryUseActive, unlike the linker and
        // paint gun.
        if (player.isShiftKeyDown()) {
            ChromaVerdict verdict = copy(serverLevel, player, pos, chip);
            if (verdict.isOk()) {
                player.sendSystemMessage(Component.translatable(prefix + "copied"), true);
            } else if (verdict == ChromaVerdict.BAD_SLOT) {
                player.sendSystemMessage(Component.translatable(prefix + "nothing_playing"), true);
            } else {
                ChromaNetworks.tell(player, verdict);
            }
        } else {
            Loaded loaded = load(serverLevel, player, pos, chip);
            if (loaded.verdict().isOk()) {
                // Slots are shown one-based, so slot 0 is announced as slot 1.
                player.sendSystemMessage(Component.translatable(prefix + "loaded", loaded.slot() + 1), true);
            } else if (loaded.verdict() == ChromaVerdict.BAD_SCENE && scene(chip).isEmpty()) {
                player.sendSystemMessage(Component.translatable(prefix + "empty"), true);
            } else {
                ChromaNetworks.tell(player, loaded.verdict());
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(tooltipLine(stack));
    }

    private static Component tooltipLine(ItemStack chip) {
        String prefix = "tooltip.nerodecor.scene_chip.";
        // Uses the same decode as loading, so a corrupt chip shows as blank in its tooltip.
        return scene(chip)
                .map(scene -> Component.translatable(prefix + "scene",
                        scene.name().isEmpty()
                                ? Component.translatable(prefix + "unnamed")
                                : Component.literal(scene.name()),
                        scene.zones().size()))
                .orElseGet(() -> Component.translatable(prefix + "blank"));
    }
}
