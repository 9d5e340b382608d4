// Stand-in for Minecraft's Component: a literal or translatable text, resolved through I18n.
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.client.resources.language.I18n;

public final class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component m_237113_(String text) {
        return new Component(text, null, null);
    }

    public static Component m_237115_(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(null, key, args.clone());
    }

    public static Component m_237119_() {
        return m_237113_("");
    }

    public String getString() {
        if (key == null) return text;
        // Formats through String.format, whereas Minecraft's TranslatableContents parses only %s
        // and %n$s itself.
        return I18n.m_118938_(key, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
    }

    @Override
    public String toString() {
        return getString();
    }
}
