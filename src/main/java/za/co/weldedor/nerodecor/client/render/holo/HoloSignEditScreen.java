/*
 * Edit screen for a holo sign's two lines. The constructor snapshots the block position and both
 * current lines. init builds two fields seeded from that snapshot and a Done button. done
 * sanitises both values to LINE_LENGTH, sends them with the position through HoloNet and closes.
 */
package za.co.weldedor.nerodecor.client.render.holo;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import za.co.weldedor.nerodecor.content.block.holo.HoloSignBlockEntity;
import za.co.weldedor.nerodecor.content.block.holo.HoloText;
import za.co.weldedor.nerodecor.content.block.holo.net.HoloNet;

/** Two text fields seeded from the block's synced lines; DONE sends them. */
public class HoloSignEditScreen extends Screen {

    private final BlockPos pos;
    private final String first, second;
    private EditBox line0, line1;

    public HoloSignEditScreen(HoloSignBlockEntity sign) {
        super(Component.translatable("screen.nerodecor.holo_sign"));
        this.pos = sign.getBlockPos();
        this.first = sign.line(0);
        this.second = sign.line(1);
    }

    @Override
    protected void init() {
        // The offsets centre the 200-wide column; the second field sits 24 below the first and the
        // button 54 below.
        int x = width / 2 - 100, y = height / 2 - 30;
        line0 = addRenderableWidget(new EditBox(font, x, y, 200, 20,
                Component.translatable("screen.nerodecor.holo_sign.line1")));
        // The cap matches the LINE_LENGTH that done sanitises to.
        line0.setMaxLength(HoloText.LINE_LENGTH);
        line0.setValue(first);
        line1 = addRenderableWidget(new EditBox(font, x, y + 24, 200, 20,
                Component.translatable("screen.nerodecor.holo_sign.line2")));
        line1.setMaxLength(HoloText.LINE_LENGTH);
        line1.setValue(second);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> done())
                .bounds(x, y + 54, 200, 20).build());
        setInitialFocus(line0);
    }

    private void done() {
        HoloNet.sendEdit(pos, HoloText.sanitise(line0.getValue(), HoloText.LINE_LENGTH),
                HoloText.sanitise(line1.getValue(), HoloText.LINE_LENGTH));
        onClose();
    }

    /**
     * Returning false keeps a single-player game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
