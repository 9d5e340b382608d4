// Stand-in for Minecraft's AbstractWidget: a positioned, clickable, focusable GUI element.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93624_ = true;
    public boolean f_93623_ = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private Component message;
    private boolean focused;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public void m_252865_(int x) { this.x = x; }

    public void m_253211_(int y) { this.y = y; }

    public int m_5711_() { return width; }

    public int m_93694_() { return height; }

    public void m_93674_(int width) { this.width = width; }

    public void m_93666_(Component message) { this.message = message; }

    public Component m_6035_() { return message; }

    public boolean m_93696_() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean m_198029_() { return hovered || focused; }

    private boolean inside(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean m_5953_(double mx, double my) {
        return f_93623_ && f_93624_ && inside(mx, my);
    }

    public void m_88315_(GuiGraphics graphics, int mx, int my, float partialTick) {
        if (!f_93624_) return;
        hovered = inside(mx, my);
        m_87963_(graphics, mx, my, partialTick);
    }

    public abstract void m_87963_(GuiGraphics graphics, int mx, int my, float partialTick);

    public boolean m_6375_(double mx, double my, int button) {
        if (button != 0 || !m_5953_(mx, my)) return false;
        // No click sound is played here, unlike Minecraft's widgets, which play the press sound
        // before calling onClick.
        m_5716_(mx, my);
        return true;
    }

    public void m_5716_(double mx, double my) {
    }

    public boolean m_5534_(char c, int modifiers) { return false; }

    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
}
