// Stand-in for Fabric API's FabricClientCommandSource: the source client commands run with (the mod reads
// nothing from it).
package net.fabricmc.fabric.api.client.command.v2;

/**
 * Empty here; Fabric's interface has feedback, error and client accessors.
 */
public interface FabricClientCommandSource {
}
