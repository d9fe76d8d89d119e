// Stand-in for Minecraft's EditBox (the game is not available here): keeps its text, at most its
// maximum length, and tells its responder of each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** What typing calls, with the typed text. */
    public void insertText(String text) {
        setValue(value + text);
    }

    /** What the backspace key calls. */
    public void deleteLast() {
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public Component getMessage() {
        return Component.literal("[" + value + "]");
    }
}
