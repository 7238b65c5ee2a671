// Stand-in for Minecraft's RenderType: how submitted geometry is drawn, named with the texture it samples.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
