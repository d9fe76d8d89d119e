/*
 * An EditBox that passes both typed or pasted insertions and whole-value replacements through an
 * optional predicate. Rejected text is dropped in full, and with no predicate set every input is
 * accepted.
 */
package com.zenlara.compat;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class FilteredEditBox extends EditBox {
    private Predicate<String> filter;

    public FilteredEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    @Override
    public void insertText(String text) {
        // The predicate sees only the inserted fragment, not the field text that would result.
        if (filter == null || filter.test(text)) {
            super.insertText(text);
        }
    }

    @Override
    public void setValue(String text) {
        if (filter == null || filter.test(text)) {
            super.setValue(text);
        }
    }
}
