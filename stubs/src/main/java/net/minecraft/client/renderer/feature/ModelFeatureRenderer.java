// Stand-in for Minecraft's ModelFeatureRenderer: only its CrumblingOverlay (a block's breaking progress) is named,
// as a renderer parameter; the progress itself is not kept.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public record CrumblingOverlay() {
    }
}
