// Stand-in for Minecraft's in-game GUI (the game is not available here): the open screen and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public final class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Opens {@code screen} (null closes) at the window's GUI-scaled size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            double scale = minecraft.getWindow().getGuiScale();
            screen.init(minecraft, (int) Math.ceil(minecraft.getWindow().getWidth() / scale),
                    (int) Math.ceil(minecraft.getWindow().getHeight() / scale));
        }
    }

    public Screen screen() {
        return screen;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
