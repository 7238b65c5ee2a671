// Stand-in for Minecraft's IronBarsBlock (panes, bars): only the type (the mod checks for it); side connections
// are not modelled.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
