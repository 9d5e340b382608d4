// Stand-in for Minecraft's Font: measures and wraps text with a java.awt font (works headless).
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92710_ = 9;
    private final java.awt.Font awt;
    private final FontRenderContext frc;
    private final Map<Integer, Float> advances = new HashMap<>();

    public Font() {
        String family = Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames()).contains("WenQuanYi Zen Hei") ? "WenQuanYi Zen Hei" : "Dialog";
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        frc = g.getFontRenderContext(); // same hints as GuiGraphics draws with, so widths match
        java.awt.Font base = new java.awt.Font(family, java.awt.Font.PLAIN, 1).deriveFont(9f);
        LineMetrics line = base.getLineMetrics("Ag中", frc);
        // Ascent plus descent fills the 9-pixel line.
        awt = base.deriveFont(9f * f_92710_ / (line.getAscent() + line.getDescent()));
        g.dispose();
    }

    public java.awt.Font awtFont() {
        return awt;
    }

    private float advance(int codePoint) {
        return advances.computeIfAbsent(codePoint,
                c -> (float) awt.getStringBounds(Character.toString(c), frc).getWidth());
    }

    /**
     * Widths here are summed java.awt glyph bounds rounded up, not Minecraft's own per-glyph
     * advances, so measured widths can differ from the game's.
     */
    public int m_92895_(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) width += advance(text.codePointAt(i));
        return (int) Math.ceil(width);
    }

    public String m_92834_(String text, int width) {
        float used = 0;
        int i = 0;
        while (i < text.length()) {
            used += advance(text.codePointAt(i));
            if (used > width) break;
            i = text.offsetByCodePoints(i, 1);
        }
        return text.substring(0, i);
    }

    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (m_92895_(rest) > width) {
                String fit = m_92834_(rest, width);
                if (fit.isEmpty()) fit = rest.substring(0, rest.offsetByCodePoints(0, 1));
                int space = fit.lastIndexOf(' ');
                int cut = space > 0 && !fit.substring(0, space).isBlank() ? space : fit.length();
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(cut == space ? cut + 1 : cut);
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}
