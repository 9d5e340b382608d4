/*
 * Builds the appearance editor for one material override: render data from every loaded material
 * JSON file is cached by id, five text boxes and a mode button edit a working copy of one
 * override's render object, and each edit writes that copy back into the override. Call load
 * before editing; until then write does nothing because no target is set. Render data is resolved
 * through parent chains, and the cached data feeds the suggestion lists that bind attaches to the
 * dropdown. valid checks the current values against the formats the render data needs.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.hp.tinkers_material_editor.config.MaterialOverride;

/** Edits a material's display name and render data: color, fallbacks and texture. */
final class MaterialAppearanceControls {
    final List<EditBox> boxes = new ArrayList<>();
    final Button modeButton;
    /**
     * The override being edited; it stays null until load runs, and write returns early while it
     * is null.
     */
    private MaterialOverride target;
    /**
     * Working render object, owned by this class; write stores a deep copy of it in the override,
     * so later edits never alias what was stored.
     */
    private JsonObject render = new JsonObject();
    /**
     * Set while load fills the boxes, so the box change handlers do not write partly loaded values
     * back.
     */
    private boolean reading;
    /** 0 keeps the original look, 1 tints the fallback appearance, 2 reuses another material's texture. */
    private int mode;
    /**
     * Raw render data keyed by material id; the TreeMap keeps the ids sorted, which sets the order
     * of the texture dropdown.
     */
    private final Map<String, JsonObject> renders = new TreeMap<>();

    MaterialAppearanceControls() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91098_()
                .m_214159_(
                        "tinkering/materials",
                        location -> location.m_135815_().endsWith(".json"))
                .forEach((location, resource) -> {
                    // The reader is closed by try-with-resources; a file that cannot be read or is
                    // not a JSON object is logged and skipped, so one bad file does not stop the
                    // scan.
                    try (BufferedReader reader = resource.m_215508_()) {
                        // The id keeps the namespace and strips the folder prefix and the .json
                        // suffix, so mymod:tinkering/materials/metal/iron.json becomes
                        // mymod:metal/iron.
                        String id = location.m_135827_()
                                + ":" + location.m_135815_()
                                        .substring(
                                                "tinkering/materials/".length(),
                                                location.m_135815_().length()
                                                        - ".json".length());
                        renders.put(id, JsonParser.parseReader(reader)
                                .getAsJsonObject());
                    } catch (Exception exception) {
                        LogUtils.getLogger()
                                .warn(
                                        "Unable to read material appearance: {}",
                                        location,
                                        exception);
                    }
                });
        for (String label : List.of(
                "材料 ID",
                "显示名称",
                "颜色",
                "备用外观",
                "复用材料贴图")) {
            ThemedEditBox box = new ThemedEditBox(
                    minecraft.f_91062_, 0, 0, 230, 20, Component.m_237113_(label));
            box.m_94199_(256);
            box.m_257771_(Component.m_237113_(label));
            // Every box change calls write, so the override is updated on each edit rather than on
            // a save step.
            box.m_94151_(value -> write());
            boxes.add(box);
        }
        // Box 0 only shows the material id; write never reads it.
        boxes.get(0).m_94186_(false);
        modeButton = Button.m_253074_(Component.m_237113_("保留原貌"), button -> {
                    // Cycles 0, 1, 2 and back to 0, then refreshes the label and writes at once so
                    // the texture field in the override matches the new mode.
                    mode = (mode + 1) % 3;
                    updateMode();
                    write();
                })
                .m_253136_();
    }

    void load(String id, MaterialOverride value) {
        reading = true;
        target = value;
        JsonObject appearance = value.getAppearance();
        // An override with its own render data wins; otherwise the editor starts from the resolved
        // resource data, so unchanged materials show their current look.
        render = appearance.has("render")
                ? appearance.getAsJsonObject("render").deepCopy()
                : resolvedRender(id, new HashSet<>());
        boxes.get(0).m_94144_(id);
        boxes.get(1)
                .m_94144_(
                        appearance.has("name")
                                ? appearance.get("name").getAsString()
                                : "");
        boxes.get(2)
                .m_94144_(
                        render.has("color")
                                ? render.get("color").getAsString()
                                : "FFFFFFFF");
        boxes.get(3)
                .m_94144_(
                        render.has("fallbacks")
                                        && render.get("fallbacks")
                                                .isJsonArray()
                                ? String.join(
                                        ",",
                                        render.getAsJsonArray("fallbacks")
                                                .asList()
                                                .stream()
                                                .map(JsonElement::getAsString)
                                                .toList())
                                : "");
        boxes.get(4)
                .m_94144_(
                        render.has("texture")
                                        && !render.get("texture")
                                                .isJsonNull()
                                ? render.get("texture").getAsString()
                                : "");
        // An absent texture means mode 0, an explicit JSON null means mode 1, and any other value
        // means mode 2. This mirrors how write encodes the three modes.
        mode = render.has("texture")
                ? render.get("texture").isJsonNull() ? 1 : 2
                : 0;
        updateMode();
        reading = false;
    }

    /** Merges a material's render data over its parent chain; a cycle resolves to an empty object. */
    private JsonObject resolvedRender(String id, Set<String> visiting) {
        // The visiting set records ids already on the chain, so a repeated id returns an empty
        // object and the recursion stops instead of looping. An unknown id also yields an empty
        // object.
        if (!visiting.add(id)) return new JsonObject();
        JsonObject local = renders.getOrDefault(id, new JsonObject());
        JsonObject result = local.has("parent")
                ? resolvedRender(local.get("parent").getAsString(), visiting)
                : new JsonObject();
        // Local keys are copied after the parent's, so the child overrides them. For example, a
        // parent with color FF888888 and a child with only a texture gives both keys. Deep copies
        // keep the cached data unchanged.
        local.entrySet()
                .forEach(entry -> {
                    if (!entry.getKey().equals("parent")) {
                        result.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                });
        return result;
    }

    private void updateMode() {
        modeButton.m_93666_(Component.m_237113_(List.of(
                        "保留原貌", "备用外观染色", "复用材料贴图")
                .get(mode)));
        // The reused texture box is only switched on in mode 2; in the other modes its text is
        // kept but ignored.
        boxes.get(4).m_94186_(mode == 2);
        boxes.get(4).f_93623_ = mode == 2;
    }

    private void write() {
        if (reading || target == null) return;
        JsonObject appearance = target.getAppearance();
        appearance.addProperty("name", boxes.get(1).m_94155_());
        // A leading # is stripped and the text uppercased, and a 6-digit color gets an opaque FF
        // alpha prefix: #ff5555 becomes FFFF5555. Other lengths are stored as typed and left for
        // valid to reject.
        String color = boxes.get(2)
                .m_94155_()
                .replace("#", "")
                .toUpperCase(Locale.ROOT);
        render.addProperty(
                "color",
                color.length() == 6 ? "FF" + color : color);

        JsonArray fallbacks = new JsonArray();
        // Blank entries are dropped and the rest trimmed, so an empty box stores an empty array
        // rather than removing the key.
        for (String fallback : boxes.get(3)
                .m_94155_()
                .split(",")) if (!fallback.isBlank()) fallbacks.add(fallback.trim());
        render.add("fallbacks", fallbacks);

        if (mode == 0) render.remove("texture");
        else if (mode == 1) render.add("texture", JsonNull.INSTANCE);
        else {
            String selected = boxes.get(4).m_94155_();
            // When the text names a known material that has a texture after parent resolution,
            // that texture value is copied; otherwise the raw text is stored as the texture.
            JsonObject source = renders.containsKey(selected)
                    ? resolvedRender(selected, new HashSet<>())
                    : null;
            render.add(
                    "texture",
                    source != null && source.has("texture")
                            ? source.get("texture").deepCopy()
                            : new JsonPrimitive(selected));
        }
        appearance.add("render", render.deepCopy());
        target.setAppearance(appearance);
    }

    boolean valid() {
        // With no target, or no render data in the override yet, there is nothing written to
        // check, so it counts as valid.
        if (target == null || !target.getAppearance().has("render")) return true;
        // The color must be exactly eight hex digits; write has already added the alpha prefix to
        // six-digit input.
        if (!render
                .get("color")
                .getAsString()
                .matches("[0-9A-Fa-f]{8}")) return false;
        for (String fallback : boxes.get(3)
                .m_94155_()
                .split(",")) {
            if (!fallback.isBlank() && !fallback.trim()
                    .matches("[a-z0-9_./-]+")) return false;
        }
        // In mode 2 the texture text must parse as a resource location; the other modes do not use
        // that box.
        return mode != 2
                || ResourceLocation.m_135820_(boxes.get(4).m_94155_())
                        != null;
    }

    void bind(SearchDropdown dropdown) {
        dropdown.bind(
                boxes.get(2),
                () -> List.of(
                        new SearchDropdown.Option("FFFFFFFF", "白色"),
                        new SearchDropdown.Option("FFFF5555", "红色"),
                        new SearchDropdown.Option("FFFFAA00", "橙色"),
                        new SearchDropdown.Option("FFFFFF55", "黄色"),
                        new SearchDropdown.Option("FF55FF55", "绿色"),
                        new SearchDropdown.Option("FF55FFFF", "青色"),
                        new SearchDropdown.Option("FF5555FF", "蓝色"),
                        new SearchDropdown.Option("FFAA55FF", "紫色"),
                        new SearchDropdown.Option("FF888888", "灰色"),
                        new SearchDropdown.Option("FF222222", "黑色")));
        // Fallback suggestions are every fallback name used by any loaded material, deduplicated
        // and sorted by the TreeSet, with an empty option first for clearing the field. Known
        // names get a Chinese label and the rest show their raw name.
        dropdown.bind(boxes.get(3), () -> {
            Set<String> names = new TreeSet<>();
            renders
                    .values()
                    .forEach(value -> {
                        if (!value.has("fallbacks")) return;
                        value.getAsJsonArray("fallbacks")
                                .forEach(
                                        entry -> names.add(
                                                entry.getAsString()));
                    });
            Map<String, String> translated = Map.of(
                    "metal", "金属",
                    "wood", "木质",
                    "rock", "岩石",
                    "bone", "骨质",
                    "stick", "木棍",
                    "primitive", "原始",
                    "slime_wood", "史莱姆木");
            List<SearchDropdown.Option> options = new ArrayList<>();
            options.add(new SearchDropdown.Option("", "无备用外观"));
            names.forEach(name -> options.add(
                    new SearchDropdown.Option(
                            name,
                            translated.getOrDefault(name, name))));
            return options;
        });
        // Each material id is offered with a label looked up under a key built from the id, so
        // mymod:metal/iron uses material.mymod.metal.iron.
        dropdown.bind(
                boxes.get(4),
                () -> renders
                        .keySet()
                        .stream()
                        .map(id -> new SearchDropdown.Option(
                                id,
                                EditorChoices.translated(
                                        id,
                                        "material."
                                                + id.replace(':', '.')
                                                        .replace('/', '.')))).toList());
    }
}
