// Stand-in for Minecraft's Screenshot: writes the frame (the image GUI drawing went onto) as a PNG.
package net.minecraft.client;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /**
     * Saves the frame as {@code <gameDirectory>/screenshots/<name>}, shrunk by {@code downscale}, and reports
     * success or failure to {@code callback}.
     */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        File out = new File(new File(gameDirectory, "screenshots"), name);
        try {
            save(target, downscale, out);
            callback.accept(Component.translatable("screenshot.success", out.getName()));
        } catch (IOException | RuntimeException e) {
            callback.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }

    /** Writes the frame to {@code file} as a PNG, shrunk by {@code downscale} (1 keeps its size). */
    public static void save(RenderTarget target, int downscale, File file) throws IOException {
        BufferedImage image = target.image;
        if (downscale > 1) {
            image = new BufferedImage(target.width / downscale, target.height / downscale, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.drawImage(target.image, 0, 0, image.getWidth(), image.getHeight(), null);
            g.dispose();
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        ImageIO.write(image, "png", file);
    }
}
