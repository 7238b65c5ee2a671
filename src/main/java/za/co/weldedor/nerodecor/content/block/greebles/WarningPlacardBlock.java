/*
 * A face-mounted placard whose SYMBOL state cycles through eight pictograms in enum order, forward
 * on a plain click and backward with shift. It wraps around at both ends.
 */
package za.co.weldedor.nerodecor.content.block.greebles;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

import za.co.weldedor.nerodecor.content.block.lights.FaceMountedBlock;
import za.co.weldedor.nerodecor.content.block.lights.ModelShapes;

/**
 * Pictogram warning placard. Right-click cycles the symbol,
 * shift-right-click steps back.
 */
public class WarningPlacardBlock extends FaceMountedBlock {

    public enum Symbol implements StringRepresentable {
        CAUTION, VOLTAGE, RADIATION, FLAMMABLE, CRYO, SUIT, NO_ENTRY, OXYGEN;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the serialized names fixed whatever the default locale is, so the
            // lowercased state names stay the same on every machine.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Symbol> SYMBOL = EnumProperty.create("symbol", Symbol.class);

    public WarningPlacardBlock(BlockBehaviour.Properties properties) {
        super(properties, true, new double[][] {ModelShapes.b(2, 2, 0, 14, 14, 1)});
        registerDefaultState(defaultBlockState().setValue(SYMBOL, Symbol.CAUTION));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(SYMBOL);
    }

    @Override
    protected @Nullable BlockState cycled(BlockState state, Player player) {
        Symbol[] all = Symbol.values();
        // Adding length - 1 modulo length steps back by one without a negative index: a
        // shift-click on CAUTION gives (0 + 7) % 8 = 7, OXYGEN, and a plain click on OXYGEN gives
        // 0. Taking the step from values() keeps this correct if symbols are added.
        int step = player.isShiftKeyDown() ? all.length - 1 : 1;
        return state.setValue(SYMBOL, all[(state.getValue(SYMBOL).ordinal() + step) % all.length]);
    }
}
