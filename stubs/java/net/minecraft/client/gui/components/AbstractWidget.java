// Stand-in for Minecraft's AbstractWidget (the game is not available here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;
    protected Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Always clicks and returns true; the game's widget first checks it is active, visible and
     * under the pointer, else returns false.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // An anonymous subclass shows under the kind it extends.
        Class<?> kind = getClass().isAnonymousClass() ? getClass().getSuperclass() : getClass();
        graphics.widget(kind.getSimpleName(), getMessage(), x, y, width, height);
    }
}
