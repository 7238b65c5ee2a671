// Stand-in for Minecraft's Block: a block type with its state definition, default state, placement hooks and
// the update flags the level understands.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    /** Tell neighbours (neighborChanged). */
    public static final int UPDATE_NEIGHBORS = 1;
    /** Send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_IMMEDIATE = 8;
    /** Skip the neighbours' updateShape. */
    public static final int UPDATE_KNOWN_SHAPE = 16;
    /** A block removed by this update drops nothing. */
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** A box in pixels (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Whether the shape fills the whole block. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !shape.isEmpty() && coversBox(shape.toAabbs(), new double[] {0, 0, 0}, new double[] {1, 1, 1});
    }

    /** Whether the shape covers the whole of the block's {@code face}. */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        double at = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        int a = face.getAxis().ordinal();
        double[] lo = {0, 0, 0}, hi = {1, 1, 1};
        lo[a] = at;
        hi[a] = at;
        return !shape.isEmpty() && coversBox(shape.toAabbs(), lo, hi);
    }

    /** Whether the boxes' union fills the axis-aligned region lo..hi (a box with no depth on an axis tests a face). */
    private static boolean coversBox(List<AABB> boxes, double[] lo, double[] hi) {
        List<double[]> cuts = new ArrayList<>();
        for (int a = 0; a < 3; a++) {
            TreeSet<Double> c = new TreeSet<>(List.of(lo[a], hi[a]));
            for (AABB b : boxes) {
                double[] mn = {b.minX, b.minY, b.minZ}, mx = {b.maxX, b.maxY, b.maxZ};
                if (mn[a] > lo[a] && mn[a] < hi[a]) {
                    c.add(mn[a]);
                }
                if (mx[a] > lo[a] && mx[a] < hi[a]) {
                    c.add(mx[a]);
                }
            }
            cuts.add(c.stream().mapToDouble(Double::doubleValue).toArray());
        }
        double[] xs = cuts.get(0), ys = cuts.get(1), zs = cuts.get(2);
        for (int i = 0; i < Math.max(1, xs.length - 1); i++) {
            for (int j = 0; j < Math.max(1, ys.length - 1); j++) {
                for (int k = 0; k < Math.max(1, zs.length - 1); k++) {
                    double x = mid(xs, i), y = mid(ys, j), z = mid(zs, k);
                    boolean in = false;
                    for (AABB b : boxes) {
                        if (x >= b.minX && x <= b.maxX && y >= b.minY && y <= b.maxY && z >= b.minZ && z <= b.maxZ) {
                            in = true;
                            break;
                        }
                    }
                    if (!in) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static double mid(double[] cuts, int i) {
        return cuts.length == 1 ? cuts[0] : (cuts[i] + cuts[i + 1]) / 2;
    }

    /** Whether {@code state}'s face toward {@code neighbour} must be drawn. */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbour, Direction direction) {
        if (state.skipRendering(neighbour, direction)) {
            return false;
        }
        return !neighbour.canOcclude() || !isFaceFull(neighbour.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO), direction.getOpposite());
    }

    /** The state after asking it to adapt to each of its six neighbours. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        // Neighbours are asked in Direction's order; the game goes west, east, north, south, down,
        // up, and each answer feeds the next.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            out = out.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
        }
        return out;
    }

    @Override
    protected final Block asBlock() {
        return this;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** The state to place for this click, or null when it cannot be placed. */
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Runs after a placer (or a script) has put the block in the level. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** The block's item, or null when it has none. */
    @Override
    @Nullable
    public Item asItem() {
        // A block with no item gives null in this stub, unlike the game, which gives the air item.
        return Item.BY_BLOCK.get(this);
    }

    /** The block tags this block is in. */
    public Set<TagKey<Block>> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Block{" + (properties.id() == null ? getClass().getSimpleName() : properties.id().identifier()) + "}";
    }
}
