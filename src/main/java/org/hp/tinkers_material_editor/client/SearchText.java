package org.hp.tinkers_material_editor.client;

import java.util.Locale;

/** Case-insensitive "contains" matching for the search boxes. */
final class SearchText {
    private SearchText() {}

    /** A blank query matches everything; otherwise the trimmed query must occur in one of the texts. */
    static boolean matches(String query, String... texts) {
        if (query.isBlank()) return true;
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }
}
