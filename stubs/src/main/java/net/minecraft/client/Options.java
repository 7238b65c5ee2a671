// Stand-in for Minecraft's Options: the client settings the mod reads (field of view, 70 by default).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }
}
