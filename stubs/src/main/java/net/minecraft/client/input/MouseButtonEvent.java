// Stand-in for Minecraft's MouseButtonEvent: a press or release of a mouse button at a GUI position.
// Buttons count from 1 (InputConstants.MOUSE_BUTTON_LEFT = 1, middle 2, right 3), as the mod's screens compare them.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
