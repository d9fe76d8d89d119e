// Stand-in for Minecraft's mouse button info (the game is not available here).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
