// Stand-in for Minecraft's EquipmentSlot: the hand slots an inventory tick reports.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}
