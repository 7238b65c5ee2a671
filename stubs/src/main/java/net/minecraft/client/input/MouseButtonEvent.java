// Stand-in for Minecraft's MouseButtonEvent: a press or release of a mouse button at a GUI position.
// Buttons are GLFW's: 0 left (InputConstants.MOUSE_BUTTON_LEFT), 1 right, 2 middle.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
