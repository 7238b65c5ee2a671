// Stand-in for Minecraft's Blocks: the few vanilla blocks the mod and its tests use, registered under their
// names. The redstone block is the power source (signal 15 on every side); the light block is an invisible,
// walk-through light source of its LEVEL (default 15); the note block and the jukebox are the music a Chroma hub's
// lights react to.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers only a handful of vanilla blocks, unlike Minecraft's Blocks, which defines every
 * vanilla block.
 */
public final class Blocks {
    public static final Block AIR = register(new Block(props("air").air().replaceable().noCollision()) {
        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return Shapes.empty();
        }
    });
    public static final Block STONE = register(new Block(props("stone").mapColor(MapColor.COLOR_GRAY).strength(1.5f, 6f)));
    public static final Block GLASS = register(new Block(props("glass").strength(0.3f).sound(SoundType.GLASS).noOcclusion()));
    public static final Block REDSTONE_BLOCK = register(new Block(props("redstone_block").strength(5f, 6f)
            .isRedstoneConductor((s, l, p) -> false)) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });

    public static final Block NOTE_BLOCK = register(new NoteBlock(props("note_block").strength(0.8f)));
    public static final Block JUKEBOX = register(new JukeboxBlock(props("jukebox").strength(2f, 6f)));

    public static final Block DEEPSLATE_TILES = register(new Block(props("deepslate_tiles").strength(3.5f, 6f)));
    public static final Block POLISHED_DEEPSLATE = register(new Block(props("polished_deepslate").strength(3.5f, 6f)));
    public static final Block POLISHED_BLACKSTONE = register(new Block(props("polished_blackstone").strength(2f, 6f)));
    public static final Block POLISHED_BLACKSTONE_BRICKS =
            register(new Block(props("polished_blackstone_bricks").strength(1.5f, 6f)));
    /**
     * A plain Block with only LEVEL here, unlike Minecraft's light block, which is a LightBlock
     * and also has a WATERLOGGED property.
     */
    public static final Block LIGHT = register(new Block(props("light").replaceable().noCollision()
            .lightLevel(s -> s.getValue(BlockStateProperties.LEVEL))) {
        {
            registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LEVEL, 15));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.LEVEL);
        }

        // Always empty in this stub, unlike Minecraft's light block, which gives a full-cube
        // outline to a player holding a light item.
        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return Shapes.empty();
        }
    });

    private Blocks() {
    }

    private static Properties props(String name) {
        return Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)));
    }

    private static Block register(Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, block.properties().id(), block);
    }
}
