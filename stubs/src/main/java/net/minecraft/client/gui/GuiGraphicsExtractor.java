// Stand-in for Minecraft's GuiGraphicsExtractor: GUI drawing (fills, gradients, text, scissor) done at once onto
// a plain image in device pixels. GUI units are scaled by the window's GUI scale, then by the pose.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor implements AutoCloseable {
    private final Graphics2D graphics;
    private final float guiScale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Shape> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, float guiScale) {
        this.graphics = image.createGraphics();
        this.guiScale = guiScale;
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private AffineTransform transform() {
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        return t;
    }

    /** The graphics set to the current pose and scissor. */
    private Graphics2D at() {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.peek());
        graphics.setTransform(transform());
        return graphics;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        at().setColor(new Color(argb, true));
        graphics.fill(new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** A vertical gradient from {@code top} to {@code bottom} (ARGB). */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        at().setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        graphics.fill(new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** Text with its top at y (baseline y + 7); a shadow is the colour at a quarter brightness, one unit down-right. */
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        at().setFont(Font.AWT);
        if (shadow) {
            graphics.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + 7);
    }

    /** Draws only inside this rectangle (and any scissor already set) until disableScissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle2D box = transform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1)).getBounds2D();
        Shape outer = scissors.peek();
        scissors.push(outer == null ? box : box.createIntersection((Rectangle2D) outer));
    }

    /**
     * Popping an empty stack throws NoSuchElementException here, while Minecraft's throws
     * IllegalStateException for scissor underflow.
     */
    public void disableScissor() {
        scissors.pop();
    }

    @Override
    public void close() {
        graphics.dispose();
    }
}
