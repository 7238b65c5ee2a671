// Stand-in for Minecraft's InteractionResult: what a use of a block or an item did.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL,
    /** A block's useItemOn answer that lets the click go on to useWithoutItem. */
    TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
