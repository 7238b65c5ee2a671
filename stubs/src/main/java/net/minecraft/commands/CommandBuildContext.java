// Stand-in for Minecraft's CommandBuildContext: the registries handed to command registration (the mod's
// commands don't read them).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
