// Stand-in for Minecraft's LocalPlayer: the client's player, a view of the server player in the same JVM (what
// the game's movement packets keep in step): same name and UUID, its position, look and sneaking read from it, and
// in its hands a copy of what that player holds (what the client changes there the server's next update would
// undo). Messages shown in the client's chat go to that player's message list, so the host prints one chat.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    private final Player source;

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.getScoreboardName());
        setUUID(source.getUUID());
        this.source = source;
    }

    /** The server player this one shows. */
    public Player source() {
        return source;
    }

    @Override
    public double getX() {
        return source.getX();
    }

    @Override
    public double getY() {
        return source.getY();
    }

    @Override
    public double getZ() {
        return source.getZ();
    }

    @Override
    public float getYRot() {
        return source.getYRot();
    }

    @Override
    public float getXRot() {
        return source.getXRot();
    }

    @Override
    public boolean isShiftKeyDown() {
        return source.isShiftKeyDown();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return source.getItemInHand(hand).copy();
    }

    @Override
    public double distanceToSqr(double x, double y, double z) {
        return source.distanceToSqr(x, y, z);
    }

    @Override
    public void sendSystemMessage(Component text, boolean actionBar) {
        source.sendSystemMessage(text, actionBar);
    }
}
