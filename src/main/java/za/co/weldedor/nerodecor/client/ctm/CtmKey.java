package za.co.weldedor.nerodecor.client.ctm;

import net.minecraft.resources.Identifier;

/**
 * Connectivity key for connected textures: two faces join when their keys are equal.
 */
public record CtmKey(Identifier family) {
}
