// Stand-in for Minecraft's BlockStateModel: the model a block state is drawn with, made of parts (a random source
// picks among variants).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
