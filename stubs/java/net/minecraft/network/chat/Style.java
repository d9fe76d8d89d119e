// Stand-in for Minecraft's Style (the game is not available here): colour, bold and font; unset parts inherit.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final FontDescription font;

    private Style(TextColor color, Boolean bold, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, font);
    }

    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public FontDescription getFont() {
        return font;
    }

    /** This style with every unset part taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                font != null ? font : parent.font);
    }
}
