// Stand-in for Minecraft's FormattedCharSequence: one drawn line of plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();
}
