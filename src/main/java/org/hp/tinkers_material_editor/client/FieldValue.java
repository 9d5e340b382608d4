package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One editable node of StructuredDataScreen's JSON tree. type follows StructuredDataScreen.typeName:
 * 0 text, 1 number, 2 boolean, 3 object, 4 list, 5 null. text holds the value of types 0–2, and
 * children the entries of types 3 and 4.
 */
final class FieldValue {
    String key;
    int type;
    String text = "";
    final List<FieldValue> children = new ArrayList<>();

    FieldValue(String key, JsonElement value) {
        this.key = key;
        if (value instanceof JsonObject object) {
            type = 3;
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) children.add(new FieldValue(entry.getKey(), entry.getValue()));
        } else if (value instanceof JsonArray array) {
            type = 4;
            // List items have no name; the screen labels them by position.
            for (JsonElement element : array) children.add(new FieldValue("", element));
        } else if (value instanceof JsonPrimitive primitive) {
            type = primitive.isNumber() ? 1 : primitive.isBoolean() ? 2 : 0;
            text = primitive.getAsString();
        } else {
            type = 5;
        }
    }

    /** Builds the JSON back; path names this node in error messages, e.g. "根节点.stats[0]". */
    JsonElement toJson(String path) {
        return switch (type) {
            case 0 -> new JsonPrimitive(text);
            case 1 -> {
                try {
                    yield new JsonPrimitive(new BigDecimal(text.trim()));
                } catch (NumberFormatException exception) {
                    throw new IllegalArgumentException(path + ": 不是有效的数字: " + text);
                }
            }
            case 2 -> new JsonPrimitive(Boolean.parseBoolean(text));
            case 3 -> {
                JsonObject object = new JsonObject();
                for (FieldValue child : children) {
                    if (child.key.isBlank()) throw new IllegalArgumentException(path + ": 字段名不能为空");
                    if (object.has(child.key)) throw new IllegalArgumentException(path + ": 字段名重复: " + child.key);
                    object.add(child.key, child.toJson(path + "." + child.key));
                }
                yield object;
            }
            case 4 -> {
                JsonArray array = new JsonArray();
                for (int index = 0; index < children.size(); index++) {
                    array.add(children.get(index).toJson(path + "[" + index + "]"));
                }
                yield array;
            }
            default -> JsonNull.INSTANCE;
        };
    }
}
