/*
 * Paints the editor's panels, text boxes, buttons and list rows using only solid-color rectangles
 * and one gradient. Each helper reads the widget's position and size when it is called, so moving
 * or resizing a widget needs no change here. Nothing is kept between calls except the fixed
 * palette.
 */
package org.hp.tinkers_material_editor.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

/** Draws the custom editor surfaces without changing interaction geometry or widget layout. */
final class EditorUiTheme {
    /**
     * Colors are packed ARGB ints with alpha in the top byte. They are shared by the panel, input
     * and entry-row helpers.
     */
    private static final int PANEL_TOP = 0xF018202D;
    private static final int PANEL_BOTTOM = 0xF00E141D;
    private static final int PANEL_BORDER = 0xFF6C7883;
    private static final int PANEL_HIGHLIGHT = 0xFFC58B4A;
    private static final int INPUT_BACKGROUND = 0xE60A0E14;
    private static final int INPUT_INNER = 0xFF26303A;
    private static final int INPUT_BORDER = 0xFF87929A;
    private static final int INPUT_FOCUSED = 0xFFFFC857;
    private static final int BUTTON_EDGE = 0xFF3B4650;
    private static final int BUTTON_HOVER = 0xFFFFC857;
    private EditorUiTheme() {}

    /** Draws a gradient panel with a border, highlight lines and decorative corners. */
    static void drawPanel(GuiGraphics graphics, int left, int top, int right, int bottom) {
        // The gradient is inset by 2 on every side so that the 2-pixel border strips below
        // surround it. For example, a panel from (10,10) to (110,60) gets a gradient from (12,12)
        // to (108,58).
        graphics.m_280024_(left + 2, top + 2, right - 2, bottom - 2, PANEL_TOP, PANEL_BOTTOM);
        graphics.m_280509_(left, top, right, top + 2, PANEL_BORDER);
        graphics.m_280509_(left, bottom - 2, right, bottom, PANEL_BORDER);
        graphics.m_280509_(left, top, left + 2, bottom, PANEL_BORDER);
        graphics.m_280509_(right - 2, top, right, bottom, PANEL_BORDER);
        // One-pixel highlight lines sit just inside the top and bottom borders, inset 3 pixels
        // horizontally so they stop short of the corner marks.
        graphics.m_280509_(left + 3, top + 2, right - 3, top + 3, PANEL_HIGHLIGHT);
        graphics.m_280509_(left + 3, bottom - 3, right - 3, bottom - 2, 0xFF513B27);
        // The right and bottom marks start 5 pixels in because each mark is 3 pixels wide and the
        // border is 2. For example, (right - 5) + 3 ends at right - 2, against the inner edge of
        // the border.
        drawCorner(graphics, left + 2, top + 2, true);
        drawCorner(graphics, right - 5, top + 2, false);
        drawCorner(graphics, left + 2, bottom - 5, true);
        drawCorner(graphics, right - 5, bottom - 5, false);
    }

    /** Draws one small L-shaped corner mark in a solid color without allocating a texture. */
    private static void drawCorner(GuiGraphics graphics, int x, int y, boolean leftSide) {
        // Left-side marks get a lighter color than right-side ones. Every mark has the same shape,
        // a 3x1 bar with a 1x2 bar under its first pixel, whichever side it is on.
        int color = leftSide ? 0xFFB9C1C5 : 0xFF8D5D35;
        graphics.m_280509_(x, y, x + 3, y + 1, color);
        graphics.m_280509_(x, y + 1, x + 1, y + 3, color);
    }

    /** Paints the vanilla text box's background and a brighter focused outline. */
    static void drawInputSurface(GuiGraphics graphics, EditBox box) {
        // Nothing is drawn while the widget's f_93624_ flag is false.
        if (!box.f_93624_) {
            return;
        }
        int left = box.m_252754_();
        int top = box.m_252907_();
        int right = left + box.m_5711_();
        int bottom = top + box.m_93694_();
        // The border switches to INPUT_FOCUSED whenever m_93696_ reports true.
        int border = box.m_93696_() ? INPUT_FOCUSED : INPUT_BORDER;
        graphics.m_280509_(left, top, right, bottom, INPUT_BACKGROUND);
        // The inner fill is inset by 2, which leaves a 1-pixel band of INPUT_BACKGROUND between
        // the 1-pixel border and INPUT_INNER.
        graphics.m_280509_(left + 2, top + 2, right - 2, bottom - 2, INPUT_INNER);
        graphics.m_280509_(left, top, right, top + 1, border);
        graphics.m_280509_(left, bottom - 1, right, bottom, border);
        graphics.m_280509_(left, top, left + 1, bottom, border);
        graphics.m_280509_(right - 1, top, right, bottom, border);
    }

    /** Adds a thin frame around an already rendered button, highlighted while hovered. */
    static void drawButtonAccent(GuiGraphics graphics, AbstractWidget button) {
        if (!button.f_93624_) {
            return;
        }
        int left = button.m_252754_();
        int top = button.m_252907_();
        int right = left + button.m_5711_();
        int bottom = top + button.m_93694_();
        // The same hover check also gates the extra accent line below, so the edge color and the
        // line always change together.
        int edge = button.m_198029_() ? BUTTON_HOVER : BUTTON_EDGE;
        graphics.m_280509_(left, top, right, top + 1, edge);
        graphics.m_280509_(left, bottom - 1, right, bottom, edge);
        graphics.m_280509_(left, top, left + 1, bottom, edge);
        graphics.m_280509_(right - 1, top, right, bottom, edge);
        if (button.m_198029_()) {
            graphics.m_280509_(left + 3, top + 2, right - 3, top + 3, 0x99FFC857);
        }
    }

    /** Frames one entry row, highlighting it when selected. */
    static void drawEntryFrame(GuiGraphics graphics, int left, int top, int right, boolean selected) {
        // Rows are a fixed 20 pixels tall: the frame spans top to top + 20 and its bottom line is
        // at top + 19, whatever the row's contents.
        int border = selected ? INPUT_FOCUSED : INPUT_BORDER;
        graphics.m_280509_(left, top, right, top + 1, border);
        graphics.m_280509_(left, top + 19, right, top + 20, border);
        graphics.m_280509_(left, top, left + 1, top + 20, border);
        graphics.m_280509_(right - 1, top, right, top + 20, border);
        // The inner accent line uses a different translucent tint for selected and unselected
        // rows.
        graphics.m_280509_(left + 2, top + 2, right - 2, top + 3, selected ? 0x665A4324 : 0x4435F349);
    }
}
