// Stand-in for Minecraft's Screen: holds widgets, routes clicks, keys and typing to them and draws them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96543_ = width;
        f_96544_ = height;
        f_96547_ = minecraft.f_91062_;
        widgets.clear();
        m_7522_(null);
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169411_(AbstractWidget widget) {
        widgets.remove(widget);
        if (focused == widget) m_7522_(null);
    }

    public List<AbstractWidget> m_6702_() {
        return Collections.unmodifiableList(widgets);
    }

    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void m_88315_(GuiGraphics graphics, int mx, int my, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mx, my, partialTick);
    }

    /**
     * Fills the whole screen with one fixed colour, whereas Minecraft's Screen draws a gradient
     * over a loaded world or a dirt background otherwise.
     */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF101014);
    }

    public boolean m_6375_(double mx, double my, int button) {
        // A copy, since a button's action may rebuild the widget list.
        for (AbstractWidget widget : List.copyOf(widgets)) {
            AbstractWidget before = focused;
            if (widget.m_6375_(mx, my, button)) {
                // Unless the click already moved focus (or removed the widget) itself.
                if (focused == before && widgets.contains(widget)) m_7522_(widget);
                return true;
            }
        }
        m_7522_(null);
        return false;
    }

    /**
     * Scrolling never reaches a widget in this stub, unlike Minecraft's Screen, which passes it to
     * the child under the cursor.
     */
    public boolean m_6050_(double mx, double my, double delta) {
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
