// Stand-in for Minecraft's MouseHandler: the pointer position (in GUI units) and clicks on the open screen. A click
// moves the pointer, lets a frame be drawn there (screens lay out their hot spots while drawing), then presses and
// releases the button (0 left, 1 right, 2 middle).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;

    MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Position is kept in GUI units here, while Minecraft's xpos and ypos give window pixels.
     */
    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** Clicks at x, y; true when the screen took the press. */
    public boolean click(double x, double y, int button) {
        this.x = x;
        this.y = y;
        minecraft.gameRenderer.render();
        Screen screen = minecraft.gui.screen;
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        boolean taken = screen.mouseClicked(event, false);
        screen.mouseReleased(event);
        return taken;
    }
}
