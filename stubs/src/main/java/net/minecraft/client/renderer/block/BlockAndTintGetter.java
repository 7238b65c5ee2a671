// Stand-in for Minecraft's BlockAndTintGetter: a level that chunk meshing reads blocks (and tints) from.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
