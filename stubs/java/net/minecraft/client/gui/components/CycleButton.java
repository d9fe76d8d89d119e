// Stand-in for Minecraft's CycleButton (the game is not available here): shows "Name: value"; a
// click moves to the next value and calls back.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final Builder<T> values;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> values,
                        OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.onValueChange = onValueChange;
        this.value = values.initial;
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        // Labels are plain ON and OFF literals here, where the game uses its translated on and off
        // texts.
        return builder((Boolean on) -> Component.literal(on ? "ON" : "OFF"), initial).withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) {
        return new Builder<>(toText, initial);
    }

    @Override
    public Component getMessage() {
        return name.copy().append(Component.literal(": ")).append(values.toText.apply(value));
    }

    @Override
    protected void onClick() {
        List<T> all = values.values;
        // Always steps forward; the game's button steps backward while Shift is held.
        value = all.get((all.indexOf(value) + 1) % all.size());
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, Component> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}
