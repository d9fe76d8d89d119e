// Stand-in for Minecraft's Component (the game is not available here): a tree of styled text.
package net.minecraft.network.chat;

import java.util.Optional;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    MutableComponent copy();

    /** Hands each text piece with its style resolved against the parent's; stops at the first present result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, piece) -> {
            text.append(piece);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
