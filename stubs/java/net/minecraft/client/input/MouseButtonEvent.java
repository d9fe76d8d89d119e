// Stand-in for Minecraft's mouse button event (the game is not available here).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
}
