// Stand-in for Minecraft's Button: a labelled box that runs its OnPress when clicked (or Enter/Space while focused).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress.onPress(this);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Enter and Space press the button here. Minecraft's selection check also takes
        // keypad Enter, and its button plays the click sound on a key press, which this stub does
        // not.
        if (!active || !visible || event.key() != InputConstants.KEY_RETURN && event.key() != InputConstants.KEY_SPACE) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        boolean hot = isMouseOver(mouseX, mouseY) || isFocused();
        // Plain filled boxes take the place of the game's button sprites.
        g.fill(x, y, x + width, y + height, hot ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF2C2C2C : hot ? 0xFF7A7A9A : 0xFF6F6F6F);
        Font font = Minecraft.getInstance().font;
        String label = message.getString();
        g.text(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
