/*
 * Edits a material override's input, meaning the ingredient it is made from and two amounts,
 * through three text boxes and a button with three modes. load reads the override into the boxes
 * and the mode, each box change or mode change rebuilds the input JSON and stores it in the
 * override, and bind attaches suggestions that follow the current mode. A reading flag keeps
 * programmatic box updates from writing back half-loaded values.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.hp.tinkers_material_editor.config.MaterialOverride;

/** Edits a material's input: an item or tag ingredient with needed and value amounts. */
final class MaterialInputControls {
    final List<EditBox> boxes = new ArrayList<>();
    final Button modeButton;
    private MaterialOverride target;
    private boolean reading;
    /** 0 has no input, 1 uses an item ingredient, 2 uses a tag ingredient. */
    private int mode;

    MaterialInputControls() {
        for (String key : List.of("ingredient", "needed", "value")) {
            ThemedEditBox box = new ThemedEditBox(
                    Minecraft.m_91087_().f_91062_,
                    0,
                    0,
                    200,
                    20,
                    Component.m_237115_("screen.tinkers_material_editor.input_" + key));
            box.m_94199_(key.equals("ingredient") ? 256 : 12);
            box.m_257771_(Component.m_237115_("screen.tinkers_material_editor.input_" + key));
            box.m_94151_(value -> write());
            boxes.add(box);
        }
        // Switching mode clears the ingredient box under the reading flag, because an item id is
        // not a valid tag and the reverse, and then writes once with the new mode.
        modeButton = Button.m_253074_(Component.m_237119_(), button -> {
                    mode = (mode + 1) % 3;
                    reading = true;
                    boxes.get(0).m_94144_("");
                    reading = false;
                    updateMode();
                    write();
                })
                .m_253136_();
    }

    void load(MaterialOverride value) {
        reading = true;
        target = value;
        JsonObject input = value.getMaterialInput();
        JsonObject ingredient = input.has("ingredient") && input.get("ingredient").isJsonObject()
                ? input.getAsJsonObject("ingredient")
                : new JsonObject();
        // An empty input object means no input; otherwise a tag key in the ingredient selects tag
        // mode and anything else is treated as an item ingredient.
        mode = input.size() == 0 ? 0 : ingredient.has("tag") ? 2 : 1;
        String key = mode == 2 ? "tag" : "item";
        boxes.get(0).m_94144_(ingredient.has(key) ? ingredient.get(key).getAsString() : "");
        // Missing amounts default to 1 in the boxes; write stores them only on the next edit.
        boxes.get(1).m_94144_(input.has("needed") ? input.get("needed").getAsString() : "1");
        boxes.get(2).m_94144_(input.has("value") ? input.get("value").getAsString() : "1");
        updateMode();
        reading = false;
    }

    private void updateMode() {
        modeButton.m_93666_(Component.m_237115_("screen.tinkers_material_editor.input_mode_" + mode));
        for (EditBox box : boxes) {
            // In mode 0 every box, including both amounts, is switched off, since no input is
            // written.
            box.f_93623_ = mode != 0;
            box.m_94186_(mode != 0);
        }
    }

    private void write() {
        if (reading || target == null) return;
        JsonObject input = target.getMaterialInput();
        // Mode 0 replaces the input with an empty object, which load reads back as mode 0.
        if (mode == 0) input = new JsonObject();
        else {
            // A fresh ingredient object is built each time, so switching between item and tag
            // never leaves both keys set.
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty(mode == 1 ? "item" : "tag", boxes.get(0).m_94155_().trim());
            input.add("ingredient", ingredient);
            for (int index = 1; index <= 2; index++) {
                String key = index == 1 ? "needed" : "value";
                String text = boxes.get(index).m_94155_().trim();
                try {
                    // Numeric text is stored as an integer and anything else as a string, so 3 is
                    // stored as the number 3 while 1.5 or an empty box stays text.
                    input.addProperty(key, Integer.parseInt(text));
                } catch (NumberFormatException exception) {
                    input.addProperty(key, text);
                }
            }
        }
        target.setMaterialInput(input);
    }

    void bind(SearchDropdown dropdown) {
        // The supplier runs when suggestions are requested, so the list follows the mode at that
        // moment rather than when bind was called.
        dropdown.bind(boxes.get(0), () -> mode == 2 ? EditorChoices.itemTags() : EditorChoices.items());
    }
}
