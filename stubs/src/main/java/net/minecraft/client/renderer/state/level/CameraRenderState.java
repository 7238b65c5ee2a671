// Stand-in for Minecraft's CameraRenderState: the camera as renderers are given it this frame (nothing the mod's
// renderers read).
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
