/*
 * Edits one material condition through a mode button and a value field, while the real JSON lives
 * in a separate storage text box. read() turns the storage text into a mode and a value, and
 * write() serializes them back. The reading flag and the listener swap inside write() keep each
 * direction from re-triggering the other. With redirect set, the JSON is a one-element array
 * holding {"id": ...}; otherwise it is one object typed forge:item_exists or mantle:tag_filled.
 * Any other shape is held as COMPLEX and left untouched until the user cycles the mode.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Keeps one inline material condition fully structured without exposing its JSON syntax. */
final class InlineMaterialRule {
    /**
     * The button steps through 0, 1 and 2 for conditions, or only 0 and 1 for redirects, where 1
     * means a target material. COMPLEX is reached only through read(), never by cycling.
     */
    private static final int NO_CONDITION = 0;
    private static final int ITEM_EXISTS = 1;
    private static final int ITEM_TAG = 2;
    private static final int COMPLEX = 3;

    final Button modeButton;
    final EditBox valueBox;
    private final EditBox storage;
    private final boolean redirect;
    /**
     * While reading is true, valueBox is being filled from code, so its listener must not write
     * the partial state back to storage.
     */
    private int mode;
    private boolean reading;

    /** Builds one mode button and one value field bound to hidden JSON storage. */
    InlineMaterialRule(Font font, EditBox storage, boolean redirect) {
        this.storage = storage;
        this.redirect = redirect;
        this.valueBox = new ThemedEditBox(font, 0, 0, 250, 20, Component.m_237113_("资源 ID"));
        valueBox.m_94199_(256);
        valueBox.m_94151_(value -> {
            if (!reading && mode != COMPLEX) {
                write();
            }
        });
        this.modeButton = Button.m_253074_(Component.m_237113_(""), button -> {
            // For example, with redirect false, mode 2 becomes (2+1)%3 = 0, and from COMPLEX the
            // next mode is always NO_CONDITION. The value is cleared under reading so the old mode
            // is not written; write() then stores the new mode with an empty value.
            mode = mode == COMPLEX ? NO_CONDITION : (mode + 1) % (redirect ? 2 : 3);
            reading = true;
            valueBox.m_94144_("");
            reading = false;
            refresh();
            write();
        }).m_253136_();
        // Any outside change to storage re-derives the mode and value. The first read() loads
        // whatever storage already holds.
        storage.m_94151_(value -> read());
        read();
    }

    /** Derives the mode and value from the stored JSON; unrecognized shapes are kept as complex rules. */
    private void read() {
        reading = true;
        try {
            JsonElement root = storage.m_94155_().isBlank() ? JsonNull.INSTANCE
                    : JsonParser.parseString(storage.m_94155_());
            // Every non-null result starts as COMPLEX and is downgraded only when it matches one
            // of the known shapes below.
            mode = root.isJsonNull() ? NO_CONDITION : COMPLEX;
            String value = "";
            JsonElement condition = root;
            // For redirects, a one-element array is unwrapped so that its object can be checked.
            // Larger arrays stay COMPLEX.
            if (redirect && root.isJsonArray() && root.getAsJsonArray().size() == 1) {
                condition = root.getAsJsonArray().get(0);
            }
            if (condition.isJsonObject()) {
                JsonObject object = condition.getAsJsonObject();
                String field = "";
                // A redirect object counts only if it has exactly one member, a string named id.
                // For example, [{"id":"x:y"}] gives ITEM_EXISTS with the value x:y.
                if (redirect && root.isJsonArray() && root.getAsJsonArray().size() == 1
                        && object.size() == 1) {
                    field = "id";
                } else if (!redirect && object.size() == 2 && object.has("type")) {
                    String type = string(object.get("type"));
                    if (type.equals("forge:item_exists")) {
                        field = "item";
                    }
                    if (type.equals("mantle:tag_filled")) {
                        field = "tag";
                    }
                }
                if (!field.isEmpty() && object.has(field) && object.get(field).isJsonPrimitive()
                        && object.get(field).getAsJsonPrimitive().isString()) {
                    mode = field.equals("tag") ? ITEM_TAG : ITEM_EXISTS;
                    value = object.get(field).getAsString();
                }
            }
            valueBox.m_94144_(value);
            refresh();
        } finally {
            reading = false;
        }
    }

    /**
     * Returns an empty string for null, non-primitive or non-string input, so the type comparisons
     * above simply fail.
     */
    private String string(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString() : "";
    }

    private void refresh() {
        modeButton.m_93666_(Component.m_237113_(mode == COMPLEX
                ? "复杂规则（保留）"
                : mode == NO_CONDITION
                ? (redirect ? "不重定向" : "无条件")
                : (redirect ? "目标材料" : mode == ITEM_EXISTS ? "物品存在" : "物品 Tag 非空")));
        // The value box is editable only in the two modes whose value write() serializes.
        valueBox.f_93623_ = mode == ITEM_EXISTS || mode == ITEM_TAG;
        valueBox.m_94186_(valueBox.f_93623_);
        valueBox.m_257771_(Component.m_237113_(mode == COMPLEX ? "点击左侧可替换原规则"
                : mode == NO_CONDITION ? "无需填写" : redirect ? "搜索目标材料"
                : mode == ITEM_EXISTS ? "搜索物品名称或 ID" : "搜索物品 Tag"));
    }

    /** Serializes the current mode and value into storage without triggering a re-read. */
    private void write() {
        if (mode == COMPLEX) {
            return;
        }
        String value = valueBox.m_94155_().trim();
        // Stored tag fields hold the bare ID, so a typed #x:y is written as x:y.
        if (mode == ITEM_TAG && value.startsWith("#")) {
            value = value.substring(1);
        }
        JsonObject condition = new JsonObject();
        String serialized = "";
        if (mode != NO_CONDITION) {
            if (redirect) {
                condition.addProperty("id", value);
                JsonArray array = new JsonArray();
                array.add(condition);
                serialized = array.toString();
            } else {
                condition.addProperty(
                        "type",
                        mode == ITEM_EXISTS ? "forge:item_exists" : "mantle:tag_filled"
                );
                condition.addProperty(mode == ITEM_EXISTS ? "item" : "tag", value);
                serialized = condition.toString();
            }
        }
        // Storage's listener is swapped for a no-op during the set so that read() does not run
        // against the text just written, and the reading listener is put back afterwards.
        storage.m_94151_(ignored -> {
        });
        storage.m_94144_(serialized);
        storage.m_94151_(ignored -> read());
    }

    /** Connects autocomplete to the semantic value box. */
    void bind(SearchDropdown dropdown) {
        // Suggestions follow the current mode: materials for redirect targets, items or item tags
        // for conditions, and none for no-condition or complex rules.
        dropdown.bind(valueBox, () -> mode == ITEM_EXISTS
                ? (redirect ? EditorChoices.materials() : EditorChoices.items())
                : mode == ITEM_TAG ? EditorChoices.itemTags() : List.of());
    }

    /** Returns whether the value is a valid resource ID wherever the mode requires one. */
    boolean valid() {
        if (mode == NO_CONDITION || mode == COMPLEX) {
            return true;
        }
        String value = valueBox.m_94155_().trim();
        if (mode == ITEM_TAG && value.startsWith("#")) {
            value = value.substring(1);
        }
        // A value passes only if it parses and prints back unchanged. A value without a namespace
        // fails, because it would print back as minecraft: plus the path.
        ResourceLocation id = ResourceLocation.m_135820_(value);
        return id != null && id.toString().equals(value);
    }
}
