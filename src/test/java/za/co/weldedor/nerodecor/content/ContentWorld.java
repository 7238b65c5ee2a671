package za.co.weldedor.nerodecor.content;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import za.co.weldedor.nerodecor.TestMod;
import za.co.weldedor.nerolandcore.registry.BlockEntityTypeCompat;

/**
 * A level with a stone floor at y 0 and a player on it, and the blocks built with the properties
 * the collection registries give them (registry/collections).
 */
final class ContentWorld {
    final ServerLevel level = new ServerLevel();
    final ServerPlayer player = new ServerPlayer(level, "builder");

    static {
        // The mod's start registers LabGantryConduitsBlocks.SEAT, which SeatEntity.sit finds by id.
        TestMod.boot();
    }

    ContentWorld() {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        level.addFreshEntity(player);
    }

    // The registries' property presets.

    static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    static BlockBehaviour.Properties door() {
        return metal().noOcclusion();
    }

    static BlockBehaviour.Properties fitting() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.0F, 3.0F).sound(SoundType.METAL).noOcclusion();
    }

    static BlockBehaviour.Properties furniture() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.METAL).noOcclusion().isValidSpawn((s, l, p, e) -> false)
                .isRedstoneConductor((s, l, p) -> false).isSuffocating((s, l, p) -> false);
    }

    /** Lights' fittings (LightsWorldsAncientsGreeblesBlocks.fitting). */
    static BlockBehaviour.Properties lightFitting(int light) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5F, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.METAL).noOcclusion().lightLevel(s -> light);
    }

    static BlockBehaviour.Properties plate(float hardness) {
        return BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(hardness, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.METAL).noOcclusion();
    }

    static BlockBehaviour.Properties ancient() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).strength(3.0F, 6.0F).requiresCorrectToolForDrops()
                .sound(SoundType.DEEPSLATE_BRICKS);
    }

    static BlockBehaviour.Properties glass() {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).mapColor(MapColor.NONE).strength(0.8F).sound(SoundType.GLASS);
    }

    /** A block-entity type's constructor, as the registries call it. */
    interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<?> type, BlockPos pos, BlockState state);
    }

    /** The block and its block-entity type, tied together the way BulkheadHoloCommandBlocks does it. */
    static <B extends Block, T extends BlockEntity> B withEntity(Function<Supplier<BlockEntityType<T>>, B> block, Factory<T> factory) {
        AtomicReference<BlockEntityType<T>> type = new AtomicReference<>();
        B made = block.apply(type::get);
        type.set(BlockEntityTypeCompat.create((pos, state) -> factory.create(type.get(), pos, state), made));
        return made;
    }

    ContentWorld look(float yaw, float pitch) {
        player.setYRot(yaw);
        player.setXRot(pitch);
        return this;
    }

    /** The player clicks {@code face} of the block at {@code against} (its centre) holding {@code block}'s item. */
    InteractionResult place(Block block, BlockPos against, Direction face) {
        return place(block, BlockHitResult.onFace(against, face));
    }

    /** The same with {@code stack} in hand. */
    InteractionResult place(ItemStack stack, BlockPos against, Direction face) {
        return place(stack, BlockHitResult.onFace(against, face));
    }

    /** Clicks {@code face} of the block at {@code against} at height {@code y} within it. */
    InteractionResult placeAt(Block block, BlockPos against, Direction face, double y) {
        Vec3 centre = BlockHitResult.onFace(against, face).getLocation();
        return place(block, new BlockHitResult(new Vec3(centre.x, against.getY() + y, centre.z), face, against, false));
    }

    private InteractionResult place(Block block, BlockHitResult hit) {
        Item item = block.asItem() != null ? block.asItem() : new BlockItem(block, new Item.Properties());
        return place(new ItemStack(item), hit);
    }

    private InteractionResult place(ItemStack stack, BlockHitResult hit) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Sneaking, so a door or locker clicked on takes the block rather than opening.
        boolean sneaking = player.isShiftKeyDown();
        player.setShiftKeyDown(true);
        InteractionResult result = level.useItemOn(player, InteractionHand.MAIN_HAND, hit);
        player.setShiftKeyDown(sneaking);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return result;
    }

    /** A right click on the top of the block at {@code pos} with what the player holds. */
    InteractionResult use(BlockPos pos) {
        return level.useItemOn(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
    }

    BlockState at(BlockPos pos) {
        return level.getBlockState(pos);
    }

    /** Puts a redstone block at {@code pos}, or takes it away. */
    void power(BlockPos pos, boolean on) {
        if (on) {
            level.setBlock(pos, Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        } else {
            level.destroyBlock(pos, false);
        }
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) {
            level.tick();
        }
    }
}
