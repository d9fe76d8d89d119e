// Stand-in for Minecraft's chat box (the game is not available here): keeps the received lines.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> lines = new ArrayList<>();

    /** Takes in one incoming chat message. */
    public void addMessage(Component message) {
        lines.add(message);
    }

    public List<Component> lines() {
        return lines;
    }
}
