// Stand-in for Minecraft's GUI drawing context (the renderer is not available here): it records
// each filled rectangle and each widget in native GUI coordinates, through the pose, as text lines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.StandInClient;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> frame = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        frame.add(String.format("fill #%08X %s", argb, rect(x1, y1, x2, y2)));
    }

    /** Records a widget of the given kind showing {@code text}. */
    public void widget(String kind, Component text, int x, int y, int width, int height) {
        frame.add(kind + " " + StandInClient.show(text) + " " + rect(x, y, x + width, y + height));
    }

    public List<String> frame() {
        return frame;
    }

    private String rect(int x1, int y1, int x2, int y2) {
        Vector2f from = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f to = pose.transformPosition(new Vector2f(x2, y2));
        return String.format("@%d,%d %dx%d", Math.round(from.x), Math.round(from.y),
                Math.round(to.x - from.x), Math.round(to.y - from.y));
    }
}
