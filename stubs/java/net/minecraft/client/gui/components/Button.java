// Stand-in for Minecraft's Button: a grey box with a centred label that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }

    @Override
    public void m_5716_(double mx, double my) {
        onPress.onPress(this);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Keypad enter (335) is not accepted here, although Minecraft's buttons take it along with
        // enter and space.
        if (!f_93623_ || !f_93624_ || !m_93696_() || key != 257 && key != 32) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mx, int my, float partialTick) {
        int x = m_252754_(), y = m_252907_();
        int fill = !f_93623_ ? 0xFF303030 : m_198029_() ? 0xFF7A7A7A : 0xFF555555;
        graphics.m_280509_(x, y, x + m_5711_(), y + m_93694_(), 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + m_5711_() - 1, y + m_93694_() - 1, fill);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + m_5711_() / 2, y + (m_93694_() - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
