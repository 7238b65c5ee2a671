// Stand-in for Minecraft's Screenshot: writes the frame (the image GUI drawing went onto) as a PNG.
package net.minecraft.client;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class Screenshot {
    private Screenshot() {
    }

    /**
     * Saves the frame as {@code <gameDirectory>/screenshots/<name>} (a time stamp when name is null), shrunk by
     * {@code downscale}, and reports success or failure to {@code callback}.
     */
    public static void grab(File gameDirectory, @Nullable String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        String file = name != null ? name
                : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".png";
        File out = new File(new File(gameDirectory, "screenshots"), file);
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
