// Stand-in for Minecraft's GuiGraphics: draws fills, text, item placeholders and tooltips on a java.awt.Graphics2D.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Graphics2D g;
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<Shape> clips = new ArrayList<>();

    public GuiGraphics(Graphics2D g, int guiWidth, int guiHeight) {
        this.g = g;
        this.width = guiWidth;
        this.height = guiHeight;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    private static Color color(int argb) {
        int alpha = argb >>> 24;
        // A zero alpha is drawn opaque here for fills as well as text; Minecraft does this only
        // for text, so a fill with zero alpha would be invisible in the game.
        return new Color(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, alpha == 0 ? 255 : alpha);
    }

    private Rectangle2D rect(int x1, int y1, int x2, int y2) {
        return new Rectangle2D.Float(Math.min(x1, x2) + pose.x(), Math.min(y1, y2) + pose.y(),
                Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        g.setPaint(color(color));
        g.fill(rect(x1, y1, x2, y2));
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
        Rectangle2D r = rect(x1, y1, x2, y2);
        g.setPaint(new GradientPaint(0, (float) r.getMinY(), color(from), 0, (float) r.getMaxY(), color(to)));
        g.fill(r);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        g.setFont(font.awtFont());
        g.setPaint(color(color));
        float ascent = font.awtFont().getLineMetrics(text, g.getFontRenderContext()).getAscent();
        g.drawString(text, x + pose.x(), y + pose.y() + ascent);
        return x + font.m_92895_(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280488_(font, text.text(), x, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        m_280488_(font, s, centerX - font.m_92895_(s) / 2, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        // The stub draws two grey squares in place of the item, where Minecraft renders the item's
        // model and decorations.
        if (stack.m_41619_()) return;
        m_280509_(x, y, x + 16, y + 16, 0xFF6F6F6F);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFFB8B8B8);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        clips.add(g.getClip());
        g.clip(new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1)));
    }

    public void m_280618_() {
        g.setClip(clips.remove(clips.size() - 1));
    }

    /**
     * The stub leaves this empty and draws at once, while Minecraft uses it to flush buffered
     * rendering.
     */
    public void m_280262_() {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        m_280245_(font, List.of((FormattedCharSequence) text::getString), x, y);
    }

    /**
     * The extra tooltip component is ignored here, while Minecraft draws it below the text lines.
     */
    public void m_280677_(Font font, List<Component> lines, Optional<TooltipComponent> extra, int x, int y) {
        m_280245_(font, lines.stream().map(c -> (FormattedCharSequence) c::getString).toList(), x, y);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = lines.stream().mapToInt(line -> font.m_92895_(line.text())).max().orElse(0);
        int h = lines.size() * 10 - 2;
        int left = x + 12 + w + 4 > width ? Math.max(4, x - 16 - w) : x + 12;
        int top = Math.max(4, Math.min(y - 12, height - h - 4));
        m_280509_(left - 4, top - 4, left + w + 4, top + h + 4, 0xFF5028A0);
        m_280509_(left - 3, top - 3, left + w + 3, top + h + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) m_280488_(font, lines.get(i).text(), left, top + i * 10, 0xFFFFFFFF);
    }
}
