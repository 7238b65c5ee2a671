/*
 * Assigns client render layers for one collection: each block in the collection's cutout list is
 * registered for the cutout layer, and each block in its translucent list for the translucent
 * layer, through ClientRenderRegistry.blockLayer.
 */
package za.co.weldedor.nerodecor.client.collections;

import net.minecraft.world.level.block.Block;

import za.co.weldedor.nerodecor.client.ClientRenderRegistry;
import za.co.weldedor.nerodecor.registry.RegistrationProvider;
import za.co.weldedor.nerodecor.registry.collections.LightsWorldsAncientsGreeblesBlocks;

public final class LightsWorldsAncientsGreeblesClient {
    private LightsWorldsAncientsGreeblesClient() {
    }

    public static void register() {
        for (RegistrationProvider.RegistryEntry<Block> block : LightsWorldsAncientsGreeblesBlocks.cutout()) {
            ClientRenderRegistry.blockLayer(block, ClientRenderRegistry.Layer.CUTOUT);
        }
        // A block listed in both lists gets two blockLayer calls, cutout first and then
        // translucent.
        for (RegistrationProvider.RegistryEntry<Block> block : LightsWorldsAncientsGreeblesBlocks.translucent()) {
            ClientRenderRegistry.blockLayer(block, ClientRenderRegistry.Layer.TRANSLUCENT);
        }
    }
}
