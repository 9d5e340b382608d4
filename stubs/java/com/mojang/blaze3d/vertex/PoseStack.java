// Stand-in for Mojang's PoseStack: a stack of x/y translations that GuiGraphics applies (z is ignored).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] top = {0, 0};

    public void m_85836_() {
        stack.push(top);
        top = top.clone();
    }

    public void m_85849_() {
        top = stack.pop();
    }

    public void m_252880_(float x, float y, float z) {
        top[0] += x;
        top[1] += y;
    }

    public float x() { return top[0]; }

    public float y() { return top[1]; }
}
