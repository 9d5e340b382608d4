/*
 * Keeps one searchable pick list for the edit boxes registered with bind, and shows it for at most
 * one box at a time. A left click on a registered box takes a snapshot of that box's option
 * supplier and makes the box active. Each render then refilters the snapshot when the box text
 * changes, places the list below or above the box, and draws up to six 18-pixel rows with a hover
 * tooltip. The screen passes clicks, scrolls and key presses to click, scroll and key before its
 * own handling, and each of these can close the list by clearing active. The x, y, width and rows
 * fields are written only while rendering and are read by click and scroll, so hit tests use the
 * last drawn layout.
 */
package org.hp.tinkers_material_editor.client;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Shared local dropdown for searchable fields. */
final class SearchDropdown {
    /**
     * The value is what a click writes into the box and what ThemedEditBox matches against. The
     * label is what a row shows, falling back to the value when the label is blank. The
     * description only adds a tooltip line.
     */
    record Option(String value, String label, String description) {
        Option(String value, String label) {
            this(value, label, "");
        }
    }

    /**
     * Insertion order matters because click tests boxes in this order and opens the first one hit.
     */
    private final Map<EditBox, Supplier<List<Option>>> sources = new LinkedHashMap<>();
    /**
     * A box with an entry here still opens when its source returns no options, and shows this
     * message in place of rows.
     */
    private final Map<EditBox, Supplier<String>> emptyMessages = new LinkedHashMap<>();
    /**
     * A null value means the list is closed; shown() also requires the box's two state flags.
     */
    private EditBox active;
    private List<Option> choices = List.of();
    private List<Option> filtered = List.of();
    /**
     * Set to the box text on opening, so the full snapshot is listed until that text changes.
     */
    private String lastText;
    private int offset;
    private int x;
    private int y;
    private int width;
    /**
     * Reset to 0 on opening, so the list has no clickable or scrollable area until the first
     * render sets it.
     */
    private int rows;

    /**
     * Drops every binding and closes the list, so boxes removed by a screen rebuild are not kept
     * or tested.
     */
    void clear() {
        sources.clear();
        emptyMessages.clear();
        active = null;
    }

    /**
     * A ThemedEditBox also receives the source, so it can show labels for stored values.
     */
    void bind(EditBox box, Supplier<List<Option>> source) {
        sources.put(box, source);
        if (box instanceof ThemedEditBox themed) themed.setChoices(source);
    }

    void emptyMessage(EditBox box, Supplier<String> message) { emptyMessages.put(box, message); }

    /**
     * Returns true only when the click lands inside the open list. Opening a list returns false,
     * so the screen's normal click handling still runs for the box.
     */
    boolean click(double mx, double my, int button) {
        if (button != 0) return false;
        if (shown() && mx >= x && mx < x + width && my >= y && my < y + rows * 18) {
            // With y=100, my=140 and offset=2, the row is 2 + 40/18 = 4, which is the fifth
            // filtered option. A click below the last option still closes the list and is
            // consumed.
            int row = offset + (int)((my - y) / 18);
            if (row < filtered.size()) {
                active.m_94144_(filtered.get(row).value);
                if (active instanceof ThemedEditBox themed) themed.finishChoice();
            }
            active = null;
            return true;
        }
        for (var entry : sources.entrySet()) {
            EditBox box = entry.getKey();
            if (box.f_93624_ && box.f_93623_ && box.m_5953_(mx, my)) {
                active = box;
                // The supplier is called once per opening; List.copyOf gives an immutable snapshot
                // and throws on null elements.
                choices = List.copyOf(entry.getValue().get());
                // A box with no options and no empty message stays closed.
                if (choices.isEmpty() && !emptyMessages.containsKey(box)) {
                    active = null;
                    return false;
                }
                filtered = choices;
                lastText = box.m_94155_();
                offset = 0;
                rows = 0;
                LogUtils.getLogger().debug("Dropdown opened: options={}, foregroundZ=500, underlyingTooltipsSuppressed=true", choices.size());
                return false;
            }
        }
        // A click outside both the list and every bound box closes the list and is not consumed.
        active = null;
        return false;
    }

    boolean scroll(double x, double y, double delta) {
        // Scrolling outside the list closes it and lets the screen scroll its rows instead.
        if (!shown() || x < this.x || x >= this.x + width || y < this.y || y >= this.y + rows * 18) {
            active = null;
            return false;
        }
        // Moves one row per event against the sign of delta, clamped to [0, size - rows]. For
        // example, with 10 options, 6 rows, offset 4 and delta -1, the result is min(4, 5) = 4.
        offset = Math.max(0, Math.min(Math.max(0, filtered.size() - rows), offset - (int) Math.signum(delta)));
        return true;
    }

    boolean key(int keyCode) {
        // Key code 256 closes a shown list and is consumed.
        if (shown() && keyCode == 256) {
            active = null;
            return true;
        }
        return false;
    }

    private boolean shown() { return active != null && active.f_93624_ && active.m_93696_(); }

    /**
     * The screen checks this to suppress its own widget tooltips while the list is open.
     */
    boolean ownsTooltip() { return shown(); }

    void render(GuiGraphics g, Font font, int screenWidth, int screenHeight, int mouseX, int mouseY) {
        if (!shown()) return;
        // The calls before and after drawing are paired, and the finally block makes the closing
        // ones run even if drawing throws. The 500 matches the foregroundZ value reported in the
        // open log line.
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 500);
        try {
            renderForeground(g, font, screenWidth, screenHeight, mouseX, mouseY);
        } finally {
            g.m_280262_();
            g.m_280168_().m_85849_();
        }
    }

    private void renderForeground(GuiGraphics g, Font font, int sw, int sh, int mx, int my) {
        if (!shown()) return;
        String text = active.m_94155_();
        if (!Objects.equals(text, lastText)) {
            filtered = choices.stream().filter(option -> SearchText.matches(text,
                    option.value, option.label)).toList();
            lastText = text;
            offset = 0;
        }
        // The list is at least 200 pixels or the box width, capped at the screen width minus 12.
        // For example, sw=180 gives 168.
        width = Math.min(Math.max(active.m_5711_(), 200), sw - 12);
        x = Math.max(6, Math.min(active.m_252754_(), sw - width - 6));
        int below = sh - 36 - active.m_252907_() - active.m_93694_();
        int above = active.m_252907_() - 26;
        // The list goes below when there is room for three rows (54 pixels), or when the space
        // below is not smaller than the space above.
        boolean showBelow = below >= 54 || below >= above;
        // With 10 matches and below=100, this gives 100/18 = 5 rows. An empty filter still gets
        // one row for the message.
        rows = Math.max(1, Math.min(6, Math.min(Math.max(1, filtered.size()),
                Math.max(18, showBelow ? below : above) / 18)));
        y = showBelow ? active.m_252907_() + active.m_93694_() + 2 : active.m_252907_() - rows * 18 - 2;
        g.m_280509_(x - 1, y - 1, x + width + 1, y + rows * 18 + 1, 0xFFFFC857);
        g.m_280509_(x, y, x + width, y + rows * 18, 0xFF111923);
        if (filtered.isEmpty()) {
            // The bound message is used only when the source itself is empty. A filter with no
            // matches shows the fixed fallback text.
            String empty = choices.isEmpty() && emptyMessages.containsKey(active)
                    ? emptyMessages.get(active).get() : "无匹配选项，可继续输入";
            g.m_280488_(font, empty, x + 4, y + 5, 0xFFBDBDBD);
            return;
        }
        // The offset is clamped again because rows can shrink after a resize or a refilter.
        offset = Math.min(offset, Math.max(0, filtered.size() - rows));
        Option hovered = null;
        for (int i = 0; i < rows && offset + i < filtered.size(); i++) {
            Option option = filtered.get(offset + i);
            boolean hot = mx >= x && mx < x + width && my >= y + i * 18 && my < y + (i + 1) * 18;
            if (hot) g.m_280509_(x, y + i * 18, x + width, y + (i + 1) * 18, 0xFF354657);
            String display = option.label.isBlank() ? option.value : option.label;
            // Text is trimmed to the width minus 10 to keep the 4-pixel left inset clear of the
            // border.
            g.m_280488_(font, font.m_92834_(display, width - 10), x + 4, y + i * 18 + 5, 0xFFFFFFFF);
            if (hot) hovered = option;
        }
        if (hovered != null) {
            // The tooltip shows the label, the value and the description when it is present,
            // wrapped at 300 pixels or at the screen width minus 20.
            g.m_280245_(font, font.m_92923_(Component.m_237113_(hovered.label + "\n" + hovered.value
                            + (hovered.description.isBlank() ? "" : "\n" + hovered.description)),
                    Math.min(300, sw - 20)), mx, my);
        }
    }

}
