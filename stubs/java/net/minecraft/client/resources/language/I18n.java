// Stand-in for Minecraft's I18n: looks up translations in the language the launcher loaded.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import java.util.Map;

public final class I18n {
    private static Map<String, String> entries = Map.of();

    private I18n() {}

    public static void setLanguage(Map<String, String> language) {
        entries = Map.copyOf(language);
    }

    public static boolean m_118936_(String key) {
        return entries.containsKey(key);
    }

    public static String m_118938_(String key, Object... args) {
        String text = entries.get(key);
        if (text == null) return key;
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            // A bad format gives the raw text, whereas Minecraft's I18n prefixes it with "Format
            // error: ".
            return text;
        }
    }
}
