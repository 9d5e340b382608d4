// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, drawn through GuiGraphics.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean editable = true;
    private boolean bordered = true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) m_94144_(value.substring(0, length));
    }

    public void m_94186_(boolean editable) { this.editable = editable; }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_257771_(Component hint) { this.hint = hint; }

    public int m_94210_() { return bordered ? m_5711_() - 8 : m_5711_(); }

    private int textX() { return bordered ? m_252754_() + 4 : m_252754_(); }

    @Override
    public void m_87963_(GuiGraphics graphics, int mx, int my, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + m_5711_() + 1, y + m_93694_() + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        }
        int tx = textX(), ty = bordered ? y + (m_93694_() - 8) / 2 : y;
        // Scroll the shown part so the cursor stays inside the inner width.
        displayPos = Math.min(displayPos, cursor);
        String before = value.substring(displayPos, cursor);
        if (font.m_92895_(before) > m_94210_()) {
            displayPos = cursor - font.m_92834_(new StringBuilder(before).reverse().toString(), m_94210_()).length();
        }
        if (value.isEmpty() && hint != null && !m_93696_()) {
            graphics.m_280430_(font, hint, tx, ty, 0xFF808080);
        } else {
            graphics.m_280488_(font, font.m_92834_(value.substring(displayPos), m_94210_()), tx, ty,
                    editable ? 0xFFE0E0E0 : 0xFF707070);
        }
        if (m_93696_()) {
            int cx = tx + font.m_92895_(value.substring(displayPos, cursor));
            graphics.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    private boolean canType() {
        return f_93624_ && f_93623_ && editable && m_93696_();
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canType() || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!canType()) return false;
        int len = value.length();
        // Modifiers are ignored: unlike Minecraft's EditBox, this stub has no selection, word-wise
        // moves or deletes, and no clipboard keys.
        switch (key) {
            case 259 -> {
                if (cursor > 0) delete(value.offsetByCodePoints(cursor, -1), cursor);
            }
            case 261 -> {
                if (cursor < len) delete(cursor, value.offsetByCodePoints(cursor, 1));
            }
            case 262 -> cursor = cursor < len ? value.offsetByCodePoints(cursor, 1) : len;
            case 263 -> cursor = cursor > 0 ? value.offsetByCodePoints(cursor, -1) : 0;
            case 268 -> cursor = 0;
            case 269 -> cursor = len;
            default -> {
                return false;
            }
        }
        return true;
    }

    private void delete(int from, int to) {
        value = value.substring(0, from) + value.substring(to);
        cursor = from;
        changed();
    }

    @Override
    public void m_5716_(double mx, double my) {
        displayPos = Math.min(displayPos, value.length());
        cursor = displayPos + font.m_92834_(value.substring(displayPos), (int) mx - textX()).length();
    }
}
