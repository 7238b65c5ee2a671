// Stand-in for Minecraft's GameRenderer: draws a frame into the main render target. The world is not drawn (no 3D
// renderer here): the frame is a plain backdrop with the open screen on top, at the pointer's position.
package net.minecraft.client.renderer;

import java.awt.Graphics2D;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainRenderTarget = new RenderTarget(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public void render() {
        Graphics2D backdrop = mainRenderTarget.image.createGraphics();
        backdrop.setColor(new java.awt.Color(0xFF28303C));
        backdrop.fillRect(0, 0, mainRenderTarget.width, mainRenderTarget.height);
        backdrop.dispose();
        Screen screen = minecraft.gui.screen;
        if (screen != null) {
            try (GuiGraphicsExtractor g = new GuiGraphicsExtractor(mainRenderTarget.image, minecraft.getWindow().getGuiScale())) {
                // The frame time is always 0 here, while the game passes the time elapsed since
                // the last tick.
                screen.extractRenderStateWithTooltipAndSubtitles(g, (int) minecraft.mouseHandler.xpos(),
                        (int) minecraft.mouseHandler.ypos(), 0.0f);
            }
        }
    }
}
