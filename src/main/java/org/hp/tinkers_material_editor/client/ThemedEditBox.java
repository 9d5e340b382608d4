/*
 * An edit box with inner padding that, when it has a choice source, shows the label of the option
 * whose value equals its text. Typing a character, or pressing key 259 or 261, over a labelled
 * value clears the box and enters search mode, so the typed text filters the dropdown. Search mode
 * ends through finishChoice after a dropdown pick, or on a render where m_93696_() is false. The
 * label lookup is cached against the text and redone only when the text or the source changes.
 */
package org.hp.tinkers_material_editor.client;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

final class ThemedEditBox extends EditBox {
    private static final int PADDING = 4;
    /**
     * This flag is static, so the layout debug line is logged once for all boxes.
     */
    private static boolean loggedLayout;
    private Component emptyLabel;
    private final Font labelFont;
    private Supplier<List<SearchDropdown.Option>> choices;
    /**
     * cachedValue and translatedValue together hold the last looked-up text and its label; setting
     * cachedValue to null forces a new lookup.
     */
    private String cachedValue;
    private String translatedValue;
    private boolean searching;

    void setChoices(Supplier<List<SearchDropdown.Option>> source) {
        choices = source;
        cachedValue = null;
    }

    void finishChoice() {
        searching = false;
        cachedValue = null;
    }

    /**
     * Returns null without a source or without a match, and uses the first option whose value
     * equals the text. The supplier is only called when the text differs from cachedValue.
     */
    private String choiceLabel() {
        if (choices == null) return null;
        if (!m_94155_().equals(cachedValue)) {
            cachedValue = m_94155_();
            translatedValue = choices.get().stream().filter(option -> option.value().equals(cachedValue))
                    .map(SearchDropdown.Option::label).findFirst().orElse(null);
        }
        return translatedValue;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // The box is cleared before the character is inserted, so typing "a" over a labelled value
        // leaves just "a".
        if (m_93696_() && f_93623_ && !searching && choiceLabel() != null) {
            searching = true;
            m_94144_("");
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (m_93696_() && f_93623_ && !searching && choiceLabel() != null
                && (keyCode == 259 || keyCode == 261)) {
            searching = true;
            m_94144_("");
            // The key is consumed, so only the clearing happens, not a deletion.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    void setEmptyLabel(Component label) { emptyLabel = label; }

    ThemedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        labelFont = font;
        m_94182_(false);
        if (!loggedLayout) {
            LogUtils.getLogger().debug("Themed edit box layout: padding={}, height={}, textOffsetY={}",
                    PADDING, height, (height - 8) / 2);
            loggedLayout = true;
        }
    }

    @Override
    public int m_94210_() {
        // Width minus both paddings, never below 1; a width of 100 gives 92.
        return Math.max(1, m_5711_() - PADDING * 2);
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int originalX = m_252754_();
        int originalY = m_252907_();
        // The call here and m_280618_() in the finally block are paired around the inner area 1
        // pixel inside the border.
        graphics.m_280588_(originalX + 1, originalY + 1,
                originalX + m_5711_() - 1, originalY + m_93694_() - 1);
        m_252865_(originalX + PADDING);
        // The box is moved by the padding and down to centre 8-pixel text, which is 6 pixels for a
        // height of 20. The finally block restores the position, so hit tests elsewhere see the
        // original bounds.
        m_253211_(originalY + (m_93694_() - 8) / 2);
        try {
            if (!m_93696_()) searching = false;
            String translated = searching ? null : choiceLabel();
            // Outside search mode a matching label replaces the raw value; an empty box shows
            // emptyLabel; otherwise the normal drawing runs.
            if (translated != null) {
                graphics.m_280488_(labelFont, translated,
                        m_252754_(), m_252907_(), 0xFFE0E0E0);
            } else if (!searching && m_94155_().isEmpty() && emptyLabel != null) {
                graphics.m_280430_(labelFont, emptyLabel,
                        m_252754_(), m_252907_(), 0xFFE0E0E0);
            } else {
                super.m_87963_(graphics, mouseX, mouseY, partialTick);
            }
        } finally {
            m_252865_(originalX);
            m_253211_(originalY);
            graphics.m_280618_();
        }
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The click x is shifted left by the padding to line up with the shifted text, but is kept
        // at or right of the box's left edge.
        super.m_5716_(Math.max(m_252754_(), mouseX - PADDING), mouseY);
    }
}
