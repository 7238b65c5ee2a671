// Stand-in for Minecraft's BlockStateModelPart: baked quads of a model part, by the face they are culled with
// (null: never culled).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction face);
}
