/*
 * Edits material overrides in a two-panel client screen. The left list holds registry materials,
 * saved config entries and drafts. The right panel scrolls through fixed rows plus one row per
 * stat field and one per trait. Selecting a material fills the controls from the working map, else
 * from the saved config, else from the server's data. Stat and trait rows are flat entry lists
 * mirrored by parallel widget lists, and these are rebuilt whole after each insert or delete
 * because callbacks capture row indexes. Edits become JSON documents in the working map, and
 * saving validates them and writes them through the config store.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.hp.tinkers_material_editor.config.EditorConfig;
import org.hp.tinkers_material_editor.config.EditorConfigStore;
import org.hp.tinkers_material_editor.config.EditorValidator;
import org.hp.tinkers_material_editor.config.MaterialOverride;
import org.hp.tinkers_material_editor.config.ValidationIssue;
import org.hp.tinkers_material_editor.data.MaterialDataLoader;

import slimeknights.tconstruct.library.client.materials.MaterialTooltipCache;
import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;
import slimeknights.tconstruct.library.recipe.material.MaterialRecipeCache;

public final class MaterialEditorScreen extends Screen {
    /**
     * Layout is in screen pixels. The editor panel spans PANEL_WIDTH from PANEL_X, and editor row
     * r starts at EDITOR_CONTENT_TOP + r × EDITOR_ROW_HEIGHT before scrolling, so row 9 starts at
     * 330.
     */
    private static final int PANEL_X = 145;
    private static final int PANEL_WIDTH = 450;
    private static final int PANEL_TOP = 52;
    private static final int PANEL_BOTTOM_MARGIN = 38;
    private static final int EDITOR_CONTENT_TOP = 60;
    private static final int EDITOR_ROW_HEIGHT = 30;
    /**
     * Caches the preview wrapping. The JSON text is re-wrapped only when it differs from
     * lastPreviewText, and previewLineCount feeds the scroll range through editorContentRowCount.
     */
    private int previewLineCount;
    private String lastPreviewText;
    private List<FormattedCharSequence> previewLines = List.of();
    private static final int SUGGESTION_ROW_HEIGHT = 14;
    private static final int SUGGESTION_MAX_ROWS = 6;

    private final Screen parent;
    private final SearchDropdown dropdown = new SearchDropdown();
    private MaterialAppearanceControls appearance;
    private MaterialInputControls materialInput;
    private EditorConfig config;
    /**
     * Holds unsaved overrides per material and keeps them across selection changes, so switching
     * away and back does not lose edits. An entry here wins over both the saved config and the
     * server data.
     */
    private final Map<String, MaterialOverride> working = new LinkedHashMap<>();
    /**
     * Caches icons derived from material recipes per id, including empty results.
     */
    private final Map<String, ItemStack> materialItemIcons = new LinkedHashMap<>();
    /**
     * Caches stat defaults per stat type key, filled lazily by EditorChoices.statDefaults. Both
     * the field suggestions and statPrototype read it.
     */
    private final Map<String, JsonObject> statDefaults = new LinkedHashMap<>();
    /**
     * Holds the ids found in the material registry. Materials outside it are config-only or
     * drafts, which changes what reset and override removal do.
     */
    private final Map<String, IMaterial> registryMaterials = new LinkedHashMap<>();
    private final List<String> materialIds = new ArrayList<>();
    private final List<ResourceLocation> modifierIds = new ArrayList<>();
    /**
     * Index i of statEntries matches index i of each stat widget list, and the trait lists follow
     * the same rule. rebuildDynamicEditors recreates all of them together.
     */
    private final List<StatEntry> statEntries = new ArrayList<>();
    private final List<TraitEntry> traitEntries = new ArrayList<>();
    private final List<EditBox> statTypeRows = new ArrayList<>();
    private final List<EditBox> statFieldRows = new ArrayList<>();
    private final List<EditBox> statValueRows = new ArrayList<>();
    private final List<EditBox> traitGroupRows = new ArrayList<>();
    private final List<EditBox> traitNameRows = new ArrayList<>();
    private final List<EditBox> traitLevelRows = new ArrayList<>();
    private int materialScroll;
    private int editorScroll;
    private int traitSuggestionScroll;
    /**
     * -1 means no row is selected.
     */
    private int selectedStatIndex = -1;
    private int selectedTraitIndex = -1;
    /**
     * Row numbers computed by layoutEditorWidgets from the current entry counts. Labels, tooltips
     * and add-row scrolling read them.
     */
    private int statsStartRow;
    private int statEditorRow;
    private int traitStartRow;
    private int traitEditorRow;
    private int traitActionsRow;
    private int previewRow;
    /**
     * Set when a trait name box is typed into or clicked. Cleared when trait rows are added or
     * removed and when a material is loaded.
     */
    private EditBox activeTraitNameBox;
    private InlineMaterialRule conditionRule;
    private InlineMaterialRule redirectRule;
    private final List<ValidationIssue> issues = new ArrayList<>();
    /**
     * Set when the config could not be read. Saving, override removal and new drafts are then
     * refused, so a file that was not read is not overwritten.
     */
    private boolean configLoadFailed;

    private EditBox searchBox;
    private EditBox tierBox;
    private EditBox sortOrderBox;
    private EditBox rarityBox;
    private EditBox definitionJsonBox;
    private EditBox conditionJsonBox;
    private EditBox redirectJsonBox;
    private EditBox statsJsonBox;
    private EditBox traitsJsonBox;
    private Button craftableButton;
    private Button hiddenButton;
    private Button addStatButton;
    private final List<Button> statDeleteButtons = new ArrayList<>();
    private final List<Button> statAddButtons = new ArrayList<>();
    private Button addTraitButton;
    private final List<Button> traitDeleteButtons = new ArrayList<>();
    private final List<Button> traitAddButtons = new ArrayList<>();
    private Button saveButton;
    private Button resetButton;
    private Button removeOverrideButton;
    private Button closeButton;
    private String selectedMaterial;
    private boolean craftable;
    private boolean hidden;
    private String status = "";
    /**
     * True only while selectMaterial reads server data, during which the render method shows a
     * loading line.
     */
    private boolean loading;

    /**
     * Represents one editable row per field of a stat type. Rows read from the same type share one
     * groupKey object, compared by identity, so a type change spreads to all of them and only the
     * first row of a group shows its type box. valueText holds what the user types, and value
     * keeps the last parsed JSON, which is the only source for non-primitive values.
     */
    private static final class StatEntry {
        private Object groupKey = new Object();

        private String type;
        private String field;
        private String valueText;
        private JsonElement value;

        private StatEntry(String type, String field, JsonElement value) {
            this.type = type;
            this.field = field;
            this.value = value == null ? JsonNull.INSTANCE : value.deepCopy();
            // Objects and arrays get empty text because their value box is made read-only and the
            // stored JSON is reused unchanged.
            this.valueText = this.value.isJsonPrimitive() ? this.value.getAsString() : "";
        }
    }

    /**
     * Represents one trait row, where a blank group means the default list. original keeps the
     * source object so that properties other than name and level survive a rebuild. The level is
     * stored both as the parsed int and as the raw text being edited.
     */
    private static final class TraitEntry {
        private Object groupKey = new Object();

        private String group;
        private String name;
        private final JsonObject original;
        private int level;
        private String levelText;

        private TraitEntry(String group, String name, int level, JsonObject original) {
            this.group = group;
            this.name = name;
            this.level = level;
            this.levelText = Integer.toString(level);
            this.original = original == null ? new JsonObject() : original.deepCopy();
        }
    }

    /**
     * The parent screen is shown again when this screen closes.
     */
    public MaterialEditorScreen(Screen parent) {
        super(Component.m_237115_("screen.tinkers_material_editor.title"));
        this.parent = parent;
    }

    /**
     * Builds every widget from scratch. First it snapshots the selection, the scroll, the eight
     * text boxes, the stat and trait rows and both toggles, then writes the current controls into
     * the working map. If the same material is selected again afterwards, the snapshot replaces
     * the freshly loaded values, so nothing typed is lost.
     */
    @Override
    protected void m_7856_() {
        String previousMaterial = selectedMaterial;
        int previousScroll = editorScroll;
        List<StatEntry> previousStats = new ArrayList<>(statEntries);
        List<TraitEntry> previousTraits = new ArrayList<>(traitEntries);
        // Null on the first build, when no boxes exist yet. This list's order must match the box
        // list used for restoring further down.
        List<String> previousValues = tierBox == null ? null : List.of(
                tierBox, sortOrderBox, rarityBox, definitionJsonBox,
                conditionJsonBox, redirectJsonBox, statsJsonBox, traitsJsonBox).stream()
                .map(EditBox::m_94155_).toList();
        boolean previousCraftable = craftable;
        boolean previousHidden = hidden;
        if (tierBox != null && selectedMaterial != null) {
            applyControlsToOverride(false);
        }
        // Cleared so that selectMaterial below does not return early for the same id and instead
        // reloads the controls into the new widgets.
        selectedMaterial = null;
        searchBox = new ThemedEditBox(f_96547_, 10, 25, 125, 20,
                Component.m_237115_("screen.tinkers_material_editor.search"));
        searchBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.search_hint"));
        searchBox.m_94151_(value -> {
            materialScroll = 0;
            rebuildVisibleState();
            LogUtils.getLogger().debug("Material search updated: matches={}", visibleMaterialIds().size());
        });
        m_142416_(searchBox);
        m_142416_(Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.new_material"),
                button -> Minecraft.m_91087_().m_91152_(new NewMaterialScreen(this)))
                .m_252987_(140, 25, 55, 20).m_253136_());

        appearance = new MaterialAppearanceControls();
        appearance.boxes.forEach(box -> m_142416_(box));
        m_142416_(appearance.modeButton);
        materialInput = new MaterialInputControls();
        materialInput.boxes.forEach(box -> m_142416_(box));
        m_142416_(materialInput.modeButton);
        tierBox = createEditorBox("screen.tinkers_material_editor.tier");
        sortOrderBox = createEditorBox("screen.tinkers_material_editor.sort_order");
        rarityBox = createEditorBox("screen.tinkers_material_editor.rarity");
        definitionJsonBox = createEditorBox("screen.tinkers_material_editor.definition_json");
        conditionJsonBox = createEditorBox("screen.tinkers_material_editor.operation_condition");
        redirectJsonBox = createEditorBox("screen.tinkers_material_editor.operation_redirect");
        statsJsonBox = createEditorBox("screen.tinkers_material_editor.stats_json");
        traitsJsonBox = createEditorBox("screen.tinkers_material_editor.traits_json");
        definitionJsonBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.operation_definition_hint"));
        conditionJsonBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.condition_json_hint"));
        redirectJsonBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.redirect_json_hint"));
        statsJsonBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.operation_stats_hint"));
        traitsJsonBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.operation_traits_hint"));
        for (EditBox box : List.of(tierBox, sortOrderBox, rarityBox)) {
            m_142416_(box);
        }
        craftableButton = Button.m_253074_(craftableText(), button -> {
            craftable = !craftable;
            craftableButton.m_93666_(craftableText());
        }).m_253136_();
        hiddenButton = Button.m_253074_(hiddenText(), button -> {
            hidden = !hidden;
            hiddenButton.m_93666_(hiddenText());
        }).m_253136_();
        addStatButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.add_stat"),
                button -> addStatField(-1)).m_253136_();
        addTraitButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.add_trait"),
                button -> addTrait(-1)).m_253136_();
        for (Button button : List.of(craftableButton, hiddenButton, addStatButton, addTraitButton)) {
            m_142416_(button);
        }
        saveButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.save"),
                button -> saveSelected()).m_252987_(PANEL_X, f_96544_ - 28, 90, 20).m_253136_();
        m_142416_(saveButton);
        resetButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.reset"),
                button -> resetSelected()).m_252987_(245, f_96544_ - 28, 110, 20).m_253136_();
        removeOverrideButton = Button.m_253074_(
                Component.m_237115_("screen.tinkers_material_editor.remove_override"),
                button -> removeOverride()).m_252987_(365, f_96544_ - 28, 125, 20).m_253136_();
        closeButton = Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.close"),
                button -> m_7379_()).m_252987_(500, f_96544_ - 28, 90, 20).m_253136_();
        m_142416_(resetButton);
        m_142416_(removeOverrideButton);
        m_142416_(closeButton);
        conditionRule = new InlineMaterialRule(f_96547_, conditionJsonBox, false);
        redirectRule = new InlineMaterialRule(f_96547_, redirectJsonBox, true);
        m_142416_(conditionRule.modeButton);
        m_142416_(conditionRule.valueBox);
        m_142416_(redirectRule.modeButton);
        m_142416_(redirectRule.valueBox);

        // Reloading the config drops ids that exist only as working drafts, so the working keys
        // are appended back without re-sorting.
        loadMaterialIds();
        for (String id : working.keySet()) {
            if (!materialIds.contains(id)) {
                materialIds.add(id);
            }
        }
        modifierIds.clear();
        modifierIds.addAll(ModifierSuggestionProvider.loadIds());
        if (!materialIds.isEmpty()) {
            // Prefers the previous material while it is still listed, and otherwise takes the
            // first id in sorted order.
            selectMaterial(previousMaterial != null && materialIds.contains(previousMaterial)
                    ? previousMaterial : materialIds.get(0));
        }
        if (previousValues != null && previousMaterial != null && previousMaterial.equals(selectedMaterial)) {
            List<EditBox> boxes = List.of(tierBox, sortOrderBox, rarityBox, definitionJsonBox,
                    conditionJsonBox, redirectJsonBox, statsJsonBox, traitsJsonBox);
            for (int i = 0; i < boxes.size(); i++) {
                boxes.get(i).m_94144_(previousValues.get(i));
            }
            // The entry objects themselves are put back rather than copies, so their groupKeys
            // still match and grouped rows stay grouped.
            statEntries.clear();
            statEntries.addAll(previousStats);
            traitEntries.clear();
            traitEntries.addAll(previousTraits);
            rebuildDynamicEditors();
            craftable = previousCraftable;
            hidden = previousHidden;
            craftableButton.m_93666_(craftableText());
            hiddenButton.m_93666_(hiddenText());
        }
        // The stored scroll may be larger than the range allowed in a smaller window, so it is
        // clamped before layout.
        editorScroll = Math.min(previousScroll, editorMaximumScroll());
        layoutEditorWidgets();
    }

    /**
     * Boxes start at a placeholder position, and layoutEditorWidgets moves and sizes them. Any
     * change clears the status line, and the length limit allows long JSON text.
     */
    private EditBox createEditorBox(String translationKey) {
        EditBox box = new ThemedEditBox(f_96547_, PANEL_X + 92, EDITOR_CONTENT_TOP, 348, 20,
                Component.m_237115_(translationKey));
        box.m_94199_(32767);
        box.m_94151_(value -> status = "");
        return box;
    }

    /**
     * Row map: rows 0–8 hold headers and appearance, 9–11 tier, sort order and rarity beside the
     * two toggles, 12–13 condition and redirect, 14–17 material input, and 18 the stats header.
     * With two stat rows and no traits, statEditorRow = 18+2+1 = 21, traitStartRow = 23,
     * traitEditorRow = 23+1+1 = 25 and previewRow = 27.
     */
    private void layoutEditorWidgets() {
        layoutBox(tierBox, 9, 237, 100);
        layoutBox(sortOrderBox, 10, 237, 100);
        layoutBox(rarityBox, 11, 237, 180);
        // The raw JSON boxes stay hidden. Their text is still the base document that the build
        // methods parse and merge the rows into.
        definitionJsonBox.f_93624_ = false;
        statsJsonBox.f_93624_ = false;
        traitsJsonBox.f_93624_ = false;
        conditionJsonBox.f_93624_ = false;
        redirectJsonBox.f_93624_ = false;
        layoutButton(conditionRule.modeButton, 12, 155, 100);
        layoutBox(conditionRule.valueBox, 12, 261, 324);
        layoutButton(redirectRule.modeButton, 13, 155, 100);
        layoutBox(redirectRule.valueBox, 13, 261, 324);
        layoutBox(appearance.boxes.get(0), 1, 245, 340);
        layoutBox(appearance.boxes.get(1), 2, 245, 340);
        layoutButton(appearance.modeButton, 4, 245, 340);
        layoutBox(appearance.boxes.get(2), 5, 245, 340);
        layoutBox(appearance.boxes.get(3), 6, 245, 340);
        layoutBox(appearance.boxes.get(4), 7, 245, 340);
        layoutButton(materialInput.modeButton, 15, 155, 100);
        layoutBox(materialInput.boxes.get(0), 15, 261, 324);
        layoutBox(materialInput.boxes.get(1), 16, 245, 340);
        layoutBox(materialInput.boxes.get(2), 17, 245, 340);
        statsStartRow = 18;
        // An empty section still reserves one row, so its header and add button do not collide.
        int statRows = Math.max(1, statEntries.size());
        statEditorRow = statsStartRow + statRows + 1;
        traitStartRow = statEditorRow + 2;
        int traitRows = Math.max(1, traitEntries.size());
        traitEditorRow = traitStartRow + traitRows + 1;
        traitActionsRow = traitEditorRow;
        previewRow = traitActionsRow + 2;
        for (int index = 0; index < statEntries.size(); index++) {
            int row = statsStartRow + 1 + index;
            layoutBox(statTypeRows.get(index), row, 155, 118);
            // This runs after layoutBox, which would otherwise make the box visible again.
            // Follow-on rows of a group show only field, value and buttons.
            if (index > 0 && statEntries.get(index - 1).groupKey == statEntries.get(index).groupKey) {
                statTypeRows.get(index).f_93624_ = false;
            }
            layoutBox(statFieldRows.get(index), row, 278, 104);
            layoutBox(statValueRows.get(index), row, 387, 108);
            layoutButton(statAddButtons.get(index), row, 500, 40);
            layoutButton(statDeleteButtons.get(index), row, 545, 40);
        }
        layoutButton(addStatButton, statEditorRow, 155, 430);
        for (int index = 0; index < traitEntries.size(); index++) {
            int row = traitStartRow + 1 + index;
            layoutBox(traitGroupRows.get(index), row, 155, 118);
            if (index > 0 && traitEntries.get(index - 1).groupKey == traitEntries.get(index).groupKey) {
                traitGroupRows.get(index).f_93624_ = false;
            }
            layoutBox(traitNameRows.get(index), row, 278, 157);
            layoutBox(traitLevelRows.get(index), row, 440, 55);
            layoutButton(traitAddButtons.get(index), row, 500, 40);
            layoutButton(traitDeleteButtons.get(index), row, 545, 40);
        }
        layoutButton(addTraitButton, traitActionsRow, 155, 430);
        layoutButton(craftableButton, 9, 350, 175);
        layoutButton(hiddenButton, 10, 350, 175);
    }

    /**
     * A widget is shown only when its whole 20-pixel height lies inside the viewport, so partly
     * scrolled rows disappear instead of drawing over the panel edges.
     */
    private void layoutBox(EditBox box, int row, int x, int boxWidth) {
        int y = editorRowY(row);
        box.m_252865_(x);
        box.m_253211_(y);
        box.m_93674_(boxWidth);
        box.f_93624_ = isEditorRowVisible(y, 20);
    }

    private void layoutButton(Button button, int row, int x, int buttonWidth) {
        int y = editorRowY(row);
        button.m_252865_(x);
        button.m_253211_(y);
        button.m_93674_(buttonWidth);
        button.f_93624_ = isEditorRowVisible(y, 20);
    }

    /**
     * For example, row 12 with editorScroll 90 gives 60 + 360 − 90 = 330.
     */
    private int editorRowY(int row) {
        return EDITOR_CONTENT_TOP + row * EDITOR_ROW_HEIGHT - editorScroll;
    }

    /**
     * The viewport ends 8 pixels above the bottom panel margin, which keeps it above the save
     * button strip.
     */
    private int editorViewportBottom() {
        return f_96544_ - PANEL_BOTTOM_MARGIN - 8;
    }

    private boolean isEditorRowVisible(int y, int rowHeight) {
        return y >= EDITOR_CONTENT_TOP && y + rowHeight <= editorViewportBottom();
    }

    /**
     * For example, on a 480-pixel-tall screen the bottom is 434 and the viewport 374. Thirty
     * content rows are 900 pixels, so the maximum scroll is 526.
     */
    private int editorMaximumScroll() {
        int viewportHeight = Math.max(1, editorViewportBottom() - EDITOR_CONTENT_TOP);
        return Math.max(0, editorContentRowCount() * EDITOR_ROW_HEIGHT - viewportHeight);
    }

    /**
     * Counts the rows up to the preview, plus enough 30-pixel rows for 10 pixels per preview line
     * and 20 of padding, rounded up and at least one. Forty lines give (400 + 20 + 29) / 30 = 14
     * rows.
     */
    private int editorContentRowCount() {
        return previewRow + Math.max(1, (previewLineCount * 10 + 20 + EDITOR_ROW_HEIGHT - 1)
                / EDITOR_ROW_HEIGHT);
    }

    /**
     * On a read failure the screen keeps working with an empty config and sets configLoadFailed.
     * Ids come from the registry first, then any saved ids not already present, and are then
     * sorted. The list scroll is reset because the list contents change.
     */
    private void loadMaterialIds() {
        try {
            config = EditorConfigStore.load();
            configLoadFailed = false;
        } catch (Exception exception) {
            config = new EditorConfig();
            configLoadFailed = true;
            status = "读取配置失败: " + exception.getMessage();
        }
        materialIds.clear();
        registryMaterials.clear();
        materialScroll = 0;
        for (IMaterial material : MaterialRegistry.getInstance().getAllMaterials()) {
            String materialId = material.getIdentifier().toString();
            materialIds.add(materialId);
            registryMaterials.put(materialId, material);
        }
        for (String materialId : config.getMaterials().keySet()) {
            if (!materialIds.contains(materialId)) {
                materialIds.add(materialId);
            }
        }
        materialIds.sort(Comparator.naturalOrder());
    }

    private void rebuildVisibleState() {
        // Fourteen rows fit in the list, so the scroll is capped at the match count minus
        // fourteen, and never below zero.
        materialScroll = Math.min(materialScroll, Math.max(0, visibleMaterialIds().size() - 14));
        // If the search hides the selection, the current controls are written back and the first
        // visible material is selected instead. With no matches, or if the write-back fails, the
        // selection stays.
        if (selectedMaterial != null && !matchesSearch(selectedMaterial)) {
            for (String materialId : visibleMaterialIds()) {
                if (matchesSearch(materialId)) {
                    if (applyControlsToOverride(false)) {
                        selectMaterial(materialId);
                    }
                    break;
                }
            }
        }
    }

    /**
     * A repeated id returns early without touching the controls. The override is taken from the
     * working map, else rebuilt from the saved config's parts, else loaded from the server's
     * resources. Any read failure leaves an empty override and a status message.
     */
    private void selectMaterial(String materialId) {
        if (materialId == null || materialId.equals(selectedMaterial)) {
            return;
        }
        selectedMaterial = materialId;
        MaterialOverride override = working.get(materialId);
        if (override == null) {
            MaterialOverride saved = config.getMaterial(materialId);
            if (saved != null) {
                override = new MaterialOverride(saved.getDefinition(), saved.getStats(), saved.getTraits());
                override.setAppearance(saved.getAppearance());
                override.setMaterialInput(saved.getMaterialInput());
            }
        }
        if (override == null) {
            loading = true;
            try {
                Minecraft minecraft = Minecraft.m_91087_();
                if (minecraft.m_91092_() == null) {
                    status = "必须在单人世界中读取匠魂数据";
                    override = new MaterialOverride();
                } else {
                    ResourceLocation id = ResourceLocation.m_135820_(materialId);
                    override = MaterialDataLoader.load(
                            minecraft.m_91092_().m_177941_(), id);
                }
            } catch (IOException | RuntimeException exception) {
                status = "读取材料失败: " + exception.getMessage();
                override = new MaterialOverride();
            } finally {
                loading = false;
            }
        }
        // Stored even when loading failed, so later selections of this id reuse it instead of
        // retrying the load.
        working.put(materialId, override);
        loadControlsFromOverride();
    }

    /**
     * Refills every control from the current override. The entry lists must be rebuilt before
     * rebuildDynamicEditors, which creates one widget set per entry. Selection, the trait name
     * target and the scroll are then reset for the new material. Layout runs last because row
     * positions depend on the new entry counts.
     */
    private void loadControlsFromOverride() {
        appearance.load(selectedMaterial, currentOverride());
        materialInput.load(currentOverride());
        MaterialOverride override = currentOverride();
        JsonObject definition = override.getDefinition();
        // Only real JSON booleans count, so a string "true" falls back to false.
        craftable = getBoolean(definition, "craftable", false);
        hidden = getBoolean(definition, "hidden", false);
        tierBox.m_94144_(getNumber(definition, "tier", ""));
        sortOrderBox.m_94144_(getNumber(definition, "sortOrder", ""));
        rarityBox.m_94144_(definition.has("rarity") && definition.get("rarity").isJsonPrimitive()
                ? definition.get("rarity").getAsString() : "");
        // The whole definition, stats and traits are kept as text in hidden boxes, so keys without
        // their own control survive the round trip.
        definitionJsonBox.m_94144_(EditorConfigStore.GSON.toJson(definition));
        conditionJsonBox.m_94144_(getJsonString(definition, "condition"));
        redirectJsonBox.m_94144_(getJsonString(definition, "redirect"));
        statsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(override.getStats()));
        traitsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(override.getTraits()));
        rebuildStatEntries(override.getStats());
        rebuildTraitEntries(override.getTraits());
        rebuildDynamicEditors();
        selectedStatIndex = -1;
        selectedTraitIndex = -1;
        activeTraitNameBox = null;
        editorScroll = 0;
        craftableButton.m_93666_(craftableText());
        hiddenButton.m_93666_(hiddenText());
        issues.clear();
        layoutEditorWidgets();
    }

    /**
     * Flattens stats.stats into one row per field, with one fresh groupKey per type. For
     * {"stats":{"tconstruct:head":{"durability":100,"mining_tier":"minecraft:stone"}}} this gives
     * two rows that share a key. Types whose value is not an object, and empty type objects,
     * produce no rows.
     */
    private void rebuildStatEntries(JsonObject document) {
        statEntries.clear();
        JsonElement statsElement = document.get("stats");
        if (statsElement == null || !statsElement.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> statType : statsElement.getAsJsonObject().entrySet()) {
            if (!statType.getValue().isJsonObject()) {
                continue;
            }
            Object groupKey = new Object();
            for (Map.Entry<String, JsonElement> field : statType.getValue().getAsJsonObject().entrySet()) {
                StatEntry entry = new StatEntry(statType.getKey(), field.getKey(), field.getValue());
                entry.groupKey = groupKey;
                statEntries.add(entry);
            }
        }
    }

    /**
     * The default array becomes rows with a blank group, and each perStat array becomes rows whose
     * group is its key. Other shapes are skipped here.
     */
    private void rebuildTraitEntries(JsonObject document) {
        traitEntries.clear();
        JsonElement defaults = document.get("default");
        if (defaults != null && defaults.isJsonArray()) {
            appendTraitEntries("", defaults.getAsJsonArray());
        }
        JsonElement perStat = document.get("perStat");
        if (perStat != null && perStat.isJsonObject()) {
            for (Map.Entry<String, JsonElement> group : perStat.getAsJsonObject().entrySet()) {
                if (group.getValue().isJsonArray()) {
                    appendTraitEntries(group.getKey(), group.getValue().getAsJsonArray());
                }
            }
        }
    }

    /**
     * Each array gets its own groupKey. A missing name becomes blank, a missing level becomes 1,
     * and levels below 1 are raised to 1.
     */
    private void appendTraitEntries(String group, JsonArray array) {
        Object groupKey = new Object();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            String name = object.has("name") && object.get("name").isJsonPrimitive()
                    ? object.get("name").getAsString() : "";
            int level = object.has("level") && object.get("level").isJsonPrimitive()
                    ? object.get("level").getAsInt() : 1;
            TraitEntry entry = new TraitEntry(group, name, Math.max(1, level), object);
            entry.groupKey = groupKey;
            traitEntries.add(entry);
        }
    }

    /**
     * Removes all row widgets and row buttons from the screen and recreates them from the entry
     * lists. The dropdown is cleared, and the rarity, appearance, material input and both rule
     * bindings are bound again alongside the new rows. Each callback captures its row index, so
     * any insert or removal has to go through here.
     */
    private void rebuildDynamicEditors() {
        statDeleteButtons.forEach(this::m_169411_);
        traitDeleteButtons.forEach(this::m_169411_);
        statDeleteButtons.clear();
        traitDeleteButtons.clear();
        statAddButtons.forEach(this::m_169411_);
        traitAddButtons.forEach(this::m_169411_);
        statAddButtons.clear();
        traitAddButtons.clear();
        dropdown.clear();
        dropdown.bind(rarityBox, EditorChoices::rarity);
        appearance.bind(dropdown);
        materialInput.bind(dropdown);
        conditionRule.bind(dropdown);
        redirectRule.bind(dropdown);
        removeDynamicEditors(statTypeRows);
        removeDynamicEditors(statFieldRows);
        removeDynamicEditors(statValueRows);
        removeDynamicEditors(traitGroupRows);
        removeDynamicEditors(traitNameRows);
        removeDynamicEditors(traitLevelRows);
        statTypeRows.clear();
        statFieldRows.clear();
        statValueRows.clear();
        traitGroupRows.clear();
        traitNameRows.clear();
        traitLevelRows.clear();
        for (int index = 0; index < statEntries.size(); index++) {
            final int entryIndex = index;
            StatEntry entry = statEntries.get(index);
            EditBox typeBox = createEditorBox("screen.tinkers_material_editor.stat_type");
            EditBox fieldBox = createEditorBox("screen.tinkers_material_editor.stat_field");
            EditBox valueBox = createEditorBox("screen.tinkers_material_editor.stat_value");
            dropdown.bind(typeBox, () -> EditorChoices.stats(false));
            // Field suggestions are computed when the dropdown asks for them, using the type box
            // text at that moment. They are the type's default fields plus every field that any
            // working override already uses under that type.
            dropdown.bind(fieldBox, () -> {
                JsonObject defaults = statDefaults.computeIfAbsent(typeBox.m_94155_(),
                        EditorChoices::statDefaults);
                Stream<String> observed = working.values().stream()
                        .map(override -> override.getStats().get("stats"))
                        .filter(data -> data != null && data.isJsonObject())
                        .map(data -> data.getAsJsonObject().get(typeBox.m_94155_()))
                        .filter(data -> data != null && data.isJsonObject())
                        .flatMap(data -> data.getAsJsonObject().keySet().stream());

                List<SearchDropdown.Option> choices = EditorChoices.fields(Stream.concat(
                        defaults.keySet().stream(), observed));

                LogUtils.getLogger().debug("Material stat field choices: type={}, count={}",
                        typeBox.m_94155_(), choices.size());
                return choices;
            });
            // The empty-list message tells a missing type apart from a type with no known fields.
            dropdown.emptyMessage(fieldBox, () -> typeBox.m_94155_().isBlank()
                    ? "请先选择左侧属性类型" : "该类型暂无可选字段");
            // Value suggestions are the mining tier list for mining_tier, yes/no when the field's
            // prototype is a JSON boolean, and none otherwise.
            dropdown.bind(valueBox, () -> fieldBox.m_94155_().equals("mining_tier")
                    ? EditorChoices.miningTiers() : statPrototype(entry).isJsonPrimitive()
                    && statPrototype(entry).getAsJsonPrimitive().isBoolean()
                    ? List.of(new SearchDropdown.Option("true", "是"),
                    new SearchDropdown.Option("false", "否")) : List.of());
            typeBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_type"));
            ((ThemedEditBox) typeBox).setEmptyLabel(Component.m_237113_("默认分组"));
            fieldBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_field"));
            valueBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.stat_value"));
            typeBox.m_94151_(value -> updateStatEntry(entryIndex, value, null, null));
            fieldBox.m_94151_(value -> updateStatEntry(entryIndex, null, value, null));
            valueBox.m_94151_(value -> updateStatEntry(entryIndex, null, null, value));
            // The initial texts are set after the responders are attached.
            typeBox.m_94144_(entry.type);
            fieldBox.m_94144_(entry.field);
            valueBox.m_94144_(entry.valueText);
            statTypeRows.add(m_142416_(typeBox));
            statFieldRows.add(m_142416_(fieldBox));
            statValueRows.add(m_142416_(valueBox));
            statDeleteButtons.add(m_142416_(Button.m_253074_(Component.m_237113_("删除"),
                    button -> removeStatField(entryIndex)).m_253136_()));
            statAddButtons.add(m_142416_(Button.m_253074_(
                    Component.m_237115_("screen.tinkers_material_editor.add_group_row"),
                    button -> addStatField(entryIndex)).m_253136_()));
            // Object and array values cannot be typed into, and statValue writes them back
            // unchanged.
            valueBox.m_94186_(entry.value.isJsonPrimitive());
            if (!entry.value.isJsonPrimitive()) {
                valueBox.m_257771_(Component.m_237113_("自动保留"));
            }
        }
        for (int index = 0; index < traitEntries.size(); index++) {
            final int entryIndex = index;
            TraitEntry entry = traitEntries.get(index);
            EditBox groupBox = createEditorBox("screen.tinkers_material_editor.trait_group");
            EditBox nameBox = createEditorBox("screen.tinkers_material_editor.trait_name");
            EditBox levelBox = createEditorBox("screen.tinkers_material_editor.trait_level");
            dropdown.bind(groupBox, () -> EditorChoices.stats(true));
            dropdown.bind(nameBox, EditorChoices::modifiers);
            groupBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_group"));
            ((ThemedEditBox) groupBox).setEmptyLabel(Component.m_237113_("默认分组"));
            nameBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_name"));
            levelBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.trait_level"));
            groupBox.m_94151_(value -> updateTraitEntry(entryIndex, value, null, null));
            // Typing in a name box also makes it the active trait name box and resets the
            // suggestion scroll.
            nameBox.m_94151_(value -> {
                activeTraitNameBox = nameBox;
                selectedTraitIndex = entryIndex;
                traitSuggestionScroll = 0;
                updateTraitEntry(entryIndex, null, value, null);
            });
            levelBox.m_94151_(value -> updateTraitEntry(entryIndex, null, null, value));
            groupBox.m_94144_(entry.group);
            nameBox.m_94144_(entry.name);
            levelBox.m_94144_(entry.levelText);
            traitGroupRows.add(m_142416_(groupBox));
            traitNameRows.add(m_142416_(nameBox));
            traitLevelRows.add(m_142416_(levelBox));
            traitDeleteButtons.add(m_142416_(Button.m_253074_(Component.m_237113_("删除"),
                    button -> removeTrait(entryIndex)).m_253136_()));
            traitAddButtons.add(m_142416_(Button.m_253074_(
                    Component.m_237115_("screen.tinkers_material_editor.add_group_row"),
                    button -> addTrait(entryIndex)).m_253136_()));
        }
    }

    private void removeDynamicEditors(List<EditBox> editors) {
        for (EditBox editor : editors) {
            m_169411_(editor);
        }
    }

    /**
     * A null argument leaves that part unchanged, and out-of-range indexes are ignored. A new type
     * is copied to every row sharing the groupKey, and their boxes are synced. If setting a
     * sibling's box calls back here, that sibling's type already matches, so the spreading stops.
     */
    private void updateStatEntry(int index, String type, String field, String valueText) {
        if (index < 0 || index >= statEntries.size()) {
            return;
        }
        StatEntry entry = statEntries.get(index);
        selectedStatIndex = index;
        if (type != null && !entry.type.equals(type)) {
            for (int row = 0; row < statEntries.size(); row++) {
                StatEntry sibling = statEntries.get(row);
                if (sibling.groupKey == entry.groupKey) {
                    sibling.type = type;
                    if (row < statTypeRows.size() && !statTypeRows.get(row).m_94155_().equals(type)) {
                        statTypeRows.get(row).m_94144_(type);
                    }
                }
            }
        }
        if (field != null) {
            entry.field = field;
        }
        if (valueText != null) {
            entry.valueText = valueText;
        }
        status = "";
    }

    /**
     * Follows the same pattern as updateStatEntry: a new group name spreads to every row with the
     * same groupKey.
     */
    private void updateTraitEntry(int index, String group, String name, String levelText) {
        if (index < 0 || index >= traitEntries.size()) {
            return;
        }
        TraitEntry entry = traitEntries.get(index);
        selectedTraitIndex = index;
        if (group != null && !entry.group.equals(group)) {
            for (int row = 0; row < traitEntries.size(); row++) {
                TraitEntry sibling = traitEntries.get(row);
                if (sibling.groupKey == entry.groupKey) {
                    sibling.group = group;
                    if (row < traitGroupRows.size() && !traitGroupRows.get(row).m_94155_().equals(group)) {
                        traitGroupRows.get(row).m_94144_(group);
                    }
                }
            }
        }
        if (name != null) {
            entry.name = name;
        }
        if (levelText != null) {
            entry.levelText = levelText;
        }
        status = "";
    }

    /**
     * Picks a sample value for the row's type and field, which decides how the text is parsed. It
     * checks, in order: the first working override (in insertion order) that has this field under
     * this type, the cached defaults for the type, fixed fallbacks for mining_tier (a string) and
     * optional (a boolean), and finally the row's own stored value.
     */
    private JsonElement statPrototype(StatEntry entry) {
        for (MaterialOverride material : working.values()) {
            JsonElement stats = material.getStats().get("stats");
            if (stats != null && stats.isJsonObject()) {
                JsonElement group = stats.getAsJsonObject().get(entry.type);
                if (group != null && group.isJsonObject() && group.getAsJsonObject().has(entry.field)) {
                    return group.getAsJsonObject().get(entry.field);
                }
            }
        }
        JsonObject defaults = statDefaults.computeIfAbsent(entry.type, EditorChoices::statDefaults);
        if (defaults.has(entry.field)) {
            return defaults.get(entry.field);
        }
        if (entry.field.equals("mining_tier")) {
            return new JsonPrimitive("");
        }
        if (entry.field.equals("optional")) {
            return new JsonPrimitive(false);
        }
        return entry.value;
    }

    /**
     * Booleans must be exactly "true" or "false". Numbers go through BigDecimal after trimming, so
     * "1.50" stays 1.50, while "abc" or a blank throws a NumberFormatException that
     * buildStatsDocument reports. Anything else becomes an untrimmed string.
     */
    private JsonElement statValue(StatEntry entry) {
        if (!entry.value.isJsonPrimitive()) {
            return entry.value.deepCopy();
        }
        JsonElement prototype = statPrototype(entry);
        if (prototype.isJsonPrimitive() && prototype.getAsJsonPrimitive().isBoolean()) {
            if (!entry.valueText.equals("true") && !entry.valueText.equals("false")) {
                throw new IllegalArgumentException("请选择是或否");
            }
            return new JsonPrimitive(Boolean.parseBoolean(entry.valueText));
        }
        if (prototype.isJsonPrimitive() && prototype.getAsJsonPrimitive().isNumber()) {
            return new JsonPrimitive(new BigDecimal(entry.valueText.trim()));
        }
        return new JsonPrimitive(entry.valueText);
    }

    /**
     * Writes all controls into the current override. Every document is built and checked before
     * the override changes, so a failure leaves it as it was and returns false with a status
     * message. The definition starts from the hidden definition box, and the dedicated controls
     * then take precedence over it. Afterwards the hidden boxes receive the rebuilt JSON, so the
     * next build starts from it. Validation issues are refreshed only when reportErrors is set.
     */
    private boolean applyControlsToOverride(boolean reportErrors) {
        if (selectedMaterial == null) {
            return false;
        }
        if (!conditionRule.valid() || !redirectRule.valid()) {
            status = "请填写加载条件或重定向的完整 ID，或切换为不设置";
            return false;
        }
        MaterialOverride override = currentOverride();
        JsonObject definition = parseRequiredObject(definitionJsonBox.m_94155_(), "definition");
        JsonObject stats = buildStatsDocument();
        JsonObject traits = buildTraitsDocument();
        if (definition == null || stats == null || traits == null) {
            return false;
        }
        try {
            // A blank box removes the key, so clearing tier or sort order deletes it from the
            // definition rather than writing zero.
            if (!tierBox.m_94155_().isBlank()) {
                definition.addProperty("tier", Integer.parseInt(tierBox.m_94155_().trim()));
            } else {
                definition.remove("tier");
            }
            if (!sortOrderBox.m_94155_().isBlank()) {
                definition.addProperty("sortOrder", Integer.parseInt(sortOrderBox.m_94155_().trim()));
            } else {
                definition.remove("sortOrder");
            }
        } catch (NumberFormatException exception) {
            status = "tier 和 sortOrder 必须是整数";
            return false;
        }
        definition.addProperty("craftable", craftable);
        definition.addProperty("hidden", hidden);
        if (!rarityBox.m_94155_().isBlank()) {
            definition.addProperty("rarity", rarityBox.m_94155_().trim());
        } else {
            definition.remove("rarity");
        }
        if (!applyOptionalJson(definition, conditionJsonBox.m_94155_(), "condition")) return false;
        if (!applyOptionalJson(definition, redirectJsonBox.m_94155_(), "redirect")) return false;
        override.setDefinition(definition);
        override.setStats(stats);
        override.setTraits(traits);
        definitionJsonBox.m_94144_(EditorConfigStore.GSON.toJson(definition));
        statsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(stats));
        traitsJsonBox.m_94144_(EditorConfigStore.GSON.toJson(traits));
        if (reportErrors) {
            issues.clear();
            issues.addAll(EditorValidator.validateMaterial(selectedMaterial, override));
        }
        return true;
    }

    /**
     * Rebuilds the stats document from the hidden stats box plus the rows. Top-level keys other
     * than "stats" pass through unchanged. Inside "stats", groups filled from the JSON are rebuilt
     * only from rows, so deleting every row of a type removes that type. It fails with a status
     * message on a blank type or field, an unparsable value, or a field repeated within one type,
     * such as two durability rows under the same head type.
     */
    private JsonObject buildStatsDocument() {
        JsonObject document = parseObjectOrEmpty(statsJsonBox.m_94155_(), "stats");
        if (document == null) {
            return null;
        }
        JsonObject stats = new JsonObject();
        if (document.has("stats") && document.get("stats").isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : document.getAsJsonObject("stats").entrySet()) {
                // Filled stat groups are rebuilt from the rows below; only empty groups and non-objects carry over
                if (!field.getValue().isJsonObject() || field.getValue().getAsJsonObject().size() == 0) {
                    stats.add(field.getKey(), field.getValue().deepCopy());
                }
            }
        }
        for (StatEntry entry : statEntries) {
            if (entry.type.isBlank() || entry.field.isBlank()) {
                status = "请填写属性类型和字段名称，或删除未完成的行";
                return null;
            }
            JsonElement value;
            try {
                value = statValue(entry);
            } catch (RuntimeException exception) {
                status = "属性值格式错误: " + exception.getMessage();
                return null;
            }
            // Stores the parsed value back in the row, where statPrototype falls back to it when
            // nothing else describes the field.
            entry.value = value.deepCopy();
            // Rows of one type may sit anywhere in the list, and they all merge into one object
            // for that type.
            JsonObject stat = stats.has(entry.type) && stats.get(entry.type).isJsonObject()
                    ? stats.getAsJsonObject(entry.type) : new JsonObject();
            if (stat.has(entry.field)) {
                status = "同一属性类型不能重复添加字段: " + entry.type + " / " + entry.field;
                return null;
            }
            stat.add(entry.field, value.deepCopy());
            stats.add(entry.type, stat);
        }
        document.add("stats", stats);
        return document;
    }

    /**
     * Rebuilds the traits document. Other top-level keys pass through. default is always
     * rewritten, even when empty, and every perStat key from the JSON stays as at least an empty
     * array, so deleting all rows of a group keeps the group. Each trait starts from a copy of its
     * original object and then takes the row's name and level. A blank name, a non-integer level
     * or a level below 1 fails with a status message.
     */
    private JsonObject buildTraitsDocument() {
        JsonObject document = parseObjectOrEmpty(traitsJsonBox.m_94155_(), "traits");
        if (document == null) {
            return null;
        }
        JsonArray defaults = new JsonArray();
        JsonObject perStat = new JsonObject();
        if (document.has("perStat") && document.get("perStat").isJsonObject()) {
            for (String group : document.getAsJsonObject("perStat").keySet()) {
                perStat.add(group, new JsonArray());
            }
        }
        for (TraitEntry entry : traitEntries) {
            if (entry.name.isBlank()) {
                status = "请填写词条 ID，或删除未完成的行";
                return null;
            }
            int level;
            try {
                level = Integer.parseInt(entry.levelText == null ? "" : entry.levelText.trim());
            } catch (NumberFormatException exception) {
                status = "词条等级必须是整数";
                return null;
            }
            if (level < 1) {
                status = "词条等级必须大于等于 1";
                return null;
            }
            entry.level = level;
            JsonObject trait = entry.original.deepCopy();
            trait.addProperty("name", entry.name);
            trait.addProperty("level", level);
            if (entry.group.isBlank()) {
                defaults.add(trait);
            } else {
                JsonArray group = perStat.has(entry.group) && perStat.get(entry.group).isJsonArray()
                        ? perStat.getAsJsonArray(entry.group) : new JsonArray();
                group.add(trait);
                perStat.add(entry.group, group);
            }
        }
        document.remove("default");
        document.remove("perStat");
        document.add("default", defaults);
        document.add("perStat", perStat);
        return document;
    }

    /**
     * A blank box counts as an empty document, and any other text must parse to an object.
     */
    private JsonObject parseObjectOrEmpty(String raw, String field) {
        if (raw == null || raw.isBlank()) {
            return new JsonObject();
        }
        return parseRequiredObject(raw, field);
    }

    /**
     * Returns null with a status message for text that is not JSON or whose root is not an object,
     * and callers stop on null.
     */
    private JsonObject parseRequiredObject(String raw, String field) {
        try {
            JsonElement parsed = JsonParser.parseString(raw == null ? "" : raw);
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException(field + " JSON 根节点必须是对象");
            }
            return parsed.getAsJsonObject();
        } catch (RuntimeException exception) {
            status = field + " JSON 格式错误: " + exception.getMessage();
            return null;
        }
    }

    /**
     * Blank text removes the key and a JSON null is refused. Any other value, whether object,
     * array or string, is stored as given.
     */
    private boolean applyOptionalJson(JsonObject target, String raw, String field) {
        if (raw == null || raw.isBlank()) {
            target.remove(field);
            return true;
        }
        try {
            JsonElement parsed = JsonParser.parseString(raw.trim());
            if (parsed.isJsonNull()) {
                throw new IllegalArgumentException(field + " JSON 不能是 null");
            }
            target.add(field, parsed.deepCopy());
            return true;
        } catch (RuntimeException exception) {
            status = field + " JSON 格式错误: " + exception.getMessage();
            return false;
        }
    }

    /**
     * The value is serialized as JSON, so a string shows with its quotes.
     */
    private String getJsonString(JsonObject object, String key) {
        return object.has(key) ? EditorConfigStore.GSON.toJson(object.get(key)) : "";
    }

    private Component craftableText() {
        return Component.m_237110_("screen.tinkers_material_editor.craftable_value", craftable);
    }

    private Component hiddenText() {
        return Component.m_237110_("screen.tinkers_material_editor.hidden_value", hidden);
    }

    /**
     * With afterIndex −1, a new ungrouped row with its own groupKey and a blank type is appended.
     * Otherwise the row is inserted below afterIndex and joins that row's group and type. The
     * value starts as the number 0, a primitive, so the value box is editable. The scroll places
     * the new row one row below the viewport top: for insertIndex 2 its row is 21 and the scroll
     * 600, giving y = 60 + 630 − 600 = 90.
     */
    private void addStatField(int afterIndex) {
        if (selectedMaterial == null) {
            return;
        }
        StatEntry added = new StatEntry("", "", JsonParser.parseString("0"));
        int insertIndex = afterIndex < 0 ? statEntries.size() : afterIndex + 1;
        if (afterIndex >= 0) {
            added.type = statEntries.get(afterIndex).type;
            added.groupKey = statEntries.get(afterIndex).groupKey;
        }
        statEntries.add(insertIndex, added);
        rebuildDynamicEditors();
        selectedStatIndex = insertIndex;
        layoutEditorWidgets();
        // The first layout recomputes the rows for the new entry count, and the second positions
        // the widgets for the new scroll.
        editorScroll = Math.max(0, (statsStartRow + selectedStatIndex) * EDITOR_ROW_HEIGHT);
        layoutEditorWidgets();
        // Focus goes to the type box for a new group, or to the field box when the type is
        // inherited and its box is hidden.
        m_7522_(afterIndex < 0 ? statTypeRows.get(insertIndex) : statFieldRows.get(insertIndex));
        status = "";
    }

    /**
     * Removes the row from the entry list and recreates all row widgets, because the remaining
     * callbacks would otherwise point at shifted indexes.
     */
    private void removeStatField(int index) {
        if (selectedMaterial == null || statEntries.isEmpty()) {
            return;
        }
        if (index < 0 || index >= statEntries.size()) {
            return;
        }
        statEntries.remove(index);
        selectedStatIndex = -1;
        rebuildDynamicEditors();
        layoutEditorWidgets();
        status = "已删除属性字段";
    }

    /**
     * Follows the same insertion, grouping and scroll rules as addStatField, with level 1 and no
     * original object.
     */
    private void addTrait(int afterIndex) {
        if (selectedMaterial == null) {
            return;
        }
        TraitEntry added = new TraitEntry("", "", 1, null);
        int insertIndex = afterIndex < 0 ? traitEntries.size() : afterIndex + 1;
        if (afterIndex >= 0) {
            added.group = traitEntries.get(afterIndex).group;
            added.groupKey = traitEntries.get(afterIndex).groupKey;
        }
        traitEntries.add(insertIndex, added);
        rebuildDynamicEditors();
        selectedTraitIndex = insertIndex;
        layoutEditorWidgets();
        editorScroll = Math.max(0, (traitStartRow + selectedTraitIndex) * EDITOR_ROW_HEIGHT);
        layoutEditorWidgets();
        m_7522_(afterIndex < 0 ? traitGroupRows.get(insertIndex) : traitNameRows.get(insertIndex));
        activeTraitNameBox = null;
        status = "";
    }

    private void removeTrait(int index) {
        if (selectedMaterial == null || traitEntries.isEmpty()) {
            return;
        }
        if (index < 0 || index >= traitEntries.size()) {
            return;
        }
        traitEntries.remove(index);
        selectedTraitIndex = -1;
        activeTraitNameBox = null;
        rebuildDynamicEditors();
        layoutEditorWidgets();
        status = "已删除词条";
    }

    private void saveSelected() {
    saveSelectedInternal();
    }

    /**
     * Saving is refused when the config failed to load, when appearance input is invalid, when the
     * controls cannot be applied, or when validation reports any ERROR; warnings do not block it.
     * A snapshot built from the current parts is written to disk first and only then put into the
     * in-memory config, so a failed write leaves the config unchanged. The working entry stays in
     * place.
     */
    private boolean saveSelectedInternal() {
        if (configLoadFailed) {
            status = "配置损坏，已禁止覆盖原文件；请先修复 materials 目录中的材料文件";
            return false;
        }
        if (appearance != null && !appearance.valid()) {
            status = "外观颜色需填写六位或八位十六进制，复用贴图需选择有效材料 ID";
            return false;
        }
        if (selectedMaterial == null || !applyControlsToOverride(true)) {
            return false;
        }
        boolean hasError = issues.stream()
                .anyMatch(issue -> issue.getSeverity() == ValidationIssue.Severity.ERROR);
        if (hasError) {
            LogUtils.getLogger().warn("Material save rejected: material={}, issues={}",
                    selectedMaterial, issues);
            status = "存在错误，修正后才能保存";
            return false;
        }
        MaterialOverride current = currentOverride();
        MaterialOverride snapshot = new MaterialOverride(current.getDefinition(), current.getStats(), current.getTraits());
        snapshot.setAppearance(current.getAppearance());
        snapshot.setMaterialInput(current.getMaterialInput());
        try {
            EditorConfigStore.saveMaterial(selectedMaterial, snapshot);
            config.putMaterial(selectedMaterial, snapshot);
            status = "已保存";
            return true;
        } catch (IOException exception) {
            status = "保存失败: " + exception.getMessage();
            return false;
        }
    }

    /**
     * Drops the working edits for the selected id. An id found neither in the registry nor in the
     * saved config is an unsaved draft, so it leaves the list and nothing stays selected.
     * Otherwise the id is selected again, which reloads it from the config or the server data.
     */
    private void resetSelected() {
        if (selectedMaterial == null) {
            return;
        }
        String id = selectedMaterial;
        boolean unsavedNewMaterial = !registryMaterials.containsKey(id)
                && config.getMaterial(id) == null;
        working.remove(id);
        // Cleared so that selectMaterial does not return early for the same id.
        selectedMaterial = null;
        if (unsavedNewMaterial) {
            materialIds.remove(id);
            status = "已放弃新材料草稿";
            return;
        }
        selectMaterial(id);
        status = "已恢复当前配置";
    }

    /**
     * The file is deleted before any in-memory state changes, so an IOException leaves the config
     * and the working map untouched. A config-only material then disappears from the list, while a
     * registry material is reloaded from the server data.
     */
    private void removeOverride() {
        if (selectedMaterial == null) {
            return;
        }
        if (configLoadFailed) {
            status = "配置损坏，已禁止覆盖原文件；请先修复 materials 目录中的材料文件";
            return;
        }
        try {
            EditorConfigStore.deleteMaterial(selectedMaterial);
            config.removeMaterial(selectedMaterial);
            working.remove(selectedMaterial);
            String id = selectedMaterial;
            boolean isConfigOnlyMaterial = !registryMaterials.containsKey(id);
            selectedMaterial = null;
            if (isConfigOnlyMaterial) {
                materialIds.remove(id);
            } else {
                selectMaterial(id);
            }
            status = "已删除材料覆盖；执行 /reload 后恢复原数据";
        } catch (IOException exception) {
            status = "删除覆盖失败: " + exception.getMessage();
        }
    }

    /**
     * Creates and stores an empty override when the selected id has none, so callers always get an
     * object.
     */
    private MaterialOverride currentOverride() {
        return working.computeIfAbsent(selectedMaterial, ignored -> new MaterialOverride());
    }

    /**
     * Starts a draft material. The id must parse and read back unchanged, so "iron", which parses
     * as "minecraft:iron", is refused, as are any id already listed and any attempt after a failed
     * config load. The draft takes the template's definition and stats, no traits, a name and item
     * from the stack, an FFFFFFFF render colour, and a material input of one item worth one.
     */
    boolean beginMaterial(String id, ItemStack item) {
        ResourceLocation parsed = ResourceLocation.m_135820_(id);
        if (configLoadFailed || parsed == null || !parsed.toString().equals(id) || materialIds.contains(id)) {
            return false;
        }
        MaterialOverride draft = createMaterialTemplate();
        draft.setTraits(new JsonObject());
        JsonObject appearanceData = new JsonObject();
        appearanceData.addProperty("name", item.m_41786_().getString());
        appearanceData.addProperty("item", ForgeRegistries.ITEMS.getKey(item.m_41720_()).toString());
        JsonObject render = new JsonObject();
        render.addProperty("color", "FFFFFFFF");
        render.add("texture", JsonNull.INSTANCE);
        render.add("fallbacks", new JsonArray());
        appearanceData.add("render", render);
        draft.setAppearance(appearanceData);
        JsonObject input = new JsonObject();
        JsonObject ingredient = new JsonObject();
        ingredient.add("item", appearanceData.get("item").deepCopy());
        input.add("ingredient", ingredient);
        input.addProperty("needed", 1);
        input.addProperty("value", 1);
        draft.setMaterialInput(input);
        JsonObject definition = draft.getDefinition();
        // Both template paths set craftable to false, so the draft turns it on here.
        definition.addProperty("craftable", true);
        draft.setDefinition(definition);
        working.put(id, draft);
        materialIds.add(id);
        // The current material's controls are written back before the draft replaces them.
        applyControlsToOverride(false);
        // The previous selection is dropped before switching to the draft, and the editor then
        // starts at the top.
        selectedMaterial = null;
        selectMaterial(id);
        editorScroll = 0;
        return true;
    }

    /**
     * Prefers the tconstruct:iron data read from the server's resources, with craftable and hidden
     * off, tier 1 and sort order 1000. Without a server, or if that read fails, it returns a
     * built-in document with the same definition values, handle and head stats, an empty binding
     * group and one default trait.
     */
    MaterialOverride createMaterialTemplate() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91092_() != null) {
            try {
                MaterialOverride template = MaterialDataLoader.load(
                        minecraft.m_91092_().m_177941_(),
                        ResourceLocation.fromNamespaceAndPath("tconstruct", "iron"));
                JsonObject definition = template.getDefinition();
                definition.addProperty("craftable", false);
                definition.addProperty("hidden", false);
                definition.addProperty("tier", 1);
                definition.addProperty("sortOrder", 1000);
                template.setDefinition(definition);
                return template;
            } catch (IOException | RuntimeException ignored) {
            }
        }
        JsonObject definition = new JsonObject();
        definition.addProperty("craftable", false);
        definition.addProperty("hidden", false);
        definition.addProperty("tier", 1);
        definition.addProperty("sortOrder", 1000);
        JsonObject head = new JsonObject();
        head.addProperty("durability", 100);
        head.addProperty("melee_attack", 1.0D);
        head.addProperty("mining_speed", 4.0D);
        head.addProperty("mining_tier", "minecraft:stone");
        JsonObject handle = new JsonObject();
        handle.addProperty("durability", 0.1D);
        handle.addProperty("melee_damage", 0.0D);
        handle.addProperty("melee_speed", 0.0D);
        handle.addProperty("mining_speed", 0.0D);
        JsonObject stats = new JsonObject();
        JsonObject statValues = new JsonObject();
        statValues.add("tconstruct:binding", new JsonObject());
        statValues.add("tconstruct:handle", handle);
        statValues.add("tconstruct:head", head);
        stats.add("stats", statValues);
        JsonObject traits = new JsonObject();
        JsonArray defaults = new JsonArray();
        JsonObject magnetic = new JsonObject();
        magnetic.addProperty("name", "tconstruct:magnetic");
        magnetic.addProperty("level", 1);
        defaults.add(magnetic);
        traits.add("default", defaults);
        return new MaterialOverride(definition, stats, traits);
    }

    /**
     * The draw order matters. Background, title and panels come first, then the material list and
     * the editor contents, each inside its own scissor area. Input surfaces, messages and status
     * follow, then the widgets, button accents and tooltips. The dropdown is drawn last so it
     * covers everything, and the other tooltips are skipped while it owns the tooltip.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);

        EditorUiTheme.drawPanel(graphics, 10, PANEL_TOP, 135, f_96544_ - PANEL_BOTTOM_MARGIN);
        EditorUiTheme.drawPanel(graphics, PANEL_X - 5, PANEL_TOP,
                PANEL_X + PANEL_WIDTH + 5, f_96544_ - PANEL_BOTTOM_MARGIN);

        List<String> visible = visibleMaterialIds();
        graphics.m_280588_(12, PANEL_TOP + 2, 133, f_96544_ - PANEL_BOTTOM_MARGIN - 2);
        // Draws up to fourteen list rows, 18 pixels apart, starting at materialScroll. The
        // selected id uses the highlight colour.
        for (int row = 0; row < 14 && row + materialScroll < visible.size(); row++) {
            String materialId = visible.get(row + materialScroll);
            int y = PANEL_TOP + 6 + row * 18;
            int color = materialId.equals(selectedMaterial) ? 0xFFFFD54F : 0xFFFFFFFF;
            ItemStack icon = createMaterialIcon(materialId);
            if (!icon.m_41619_()) {
                graphics.m_280480_(icon, 14, y - 5);
            }
            Component name = materialDisplayName(materialId);
            graphics.m_280430_(f_96547_, name, 34, y, color);
        }
        graphics.m_280618_();
        if (selectedMaterial != null) {
            // The selected material's display name is drawn above the editor panel, outside its
            // scissor area.
            graphics.m_280430_(f_96547_, materialDisplayName(selectedMaterial), 215, 33, 0xFFFFD54F);
            graphics.m_280588_(PANEL_X - 3, PANEL_TOP + 3, PANEL_X + PANEL_WIDTH + 3,
                    f_96544_ - PANEL_BOTTOM_MARGIN - 3);
            drawEditorLabels(graphics);
            drawJsonPreview(graphics);
            drawEditorScrollbar(graphics);
            graphics.m_280618_();
        }
        drawInputSurfaces(graphics);

        if (materialIds.isEmpty()) {
            graphics.m_280430_(f_96547_, Component.m_237115_("screen.tinkers_material_editor.no_materials"),
                    12, PANEL_TOP + 10, 0xFFFFD54F);
        }
        if (loading) {
            graphics.m_280430_(f_96547_, Component.m_237115_("screen.tinkers_material_editor.loading"),
                    PANEL_X + 10, 220, 0xFFFFD54F);
        }
        // Draws up to three ERROR issues, stacking upwards from 72 pixels above the screen bottom.
        int issueY = f_96544_ - 72;
        for (ValidationIssue issue : issues.stream()
                .filter(item -> item.getSeverity() == ValidationIssue.Severity.ERROR).limit(3).toList()) {
            int color = issue.getSeverity() == ValidationIssue.Severity.ERROR ? 0xFFFF5555 : 0xFFFFAA00;
            graphics.m_280430_(f_96547_, Component.m_237113_(issue.toString()), PANEL_X + 10, issueY, color);
            issueY -= 10;
        }
        if (!status.isBlank()) {
            // The status line wraps to the screen width minus 20.
            graphics.m_280488_(f_96547_, f_96547_.m_92834_(status, f_96543_ - 20), 10, 43, 0xFFFFD54F);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawButtonAccents(graphics);
        if (!dropdown.ownsTooltip()) {
            renderMaterialListTooltip(graphics, visible, mouseX, mouseY);
            renderEditorTooltip(graphics, mouseX, mouseY);
            renderEntryTooltip(graphics, mouseX, mouseY);
        }
        dropdown.render(graphics, f_96547_, f_96543_, f_96544_, mouseX, mouseY);
    }

    private void drawEditorPanelBorder(GuiGraphics graphics) {
        EditorUiTheme.drawPanel(graphics, PANEL_X - 5, PANEL_TOP,
                PANEL_X + PANEL_WIDTH + 5, f_96544_ - PANEL_BOTTOM_MARGIN);
    }

    /**
     * Draws input backgrounds for every text box and a colour swatch next to the colour box. A "#"
     * is removed and a six-digit colour gets an FF prefix, so "#3366CC" becomes FF3366CC, and only
     * eight hex digits are drawn. The value is parsed as a long and narrowed to an int because
     * values with a high first byte exceed the int range.
     */
    private void drawInputSurfaces(GuiGraphics graphics) {
        for (EditBox box : List.of(searchBox, tierBox, sortOrderBox, rarityBox,
                conditionRule.valueBox, redirectRule.valueBox)) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        appearance.boxes.forEach(box -> EditorUiTheme.drawInputSurface(graphics, box));
        materialInput.boxes.forEach(box -> EditorUiTheme.drawInputSurface(graphics, box));
        EditBox colorBox = appearance.boxes.get(2);
        if (colorBox.f_93624_) {
            try {
                String hex = colorBox.m_94155_().replace("#", "");
                if (hex.length() == 6) hex = "FF" + hex;
                if (hex.matches("[0-9A-Fa-f]{8}")) {
                    graphics.m_280509_(PANEL_X + 75, colorBox.m_252907_() + 3, PANEL_X + 92, colorBox.m_252907_() + 17,
                            (int) Long.parseLong(hex, 16));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        for (EditBox box : statTypeRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        for (EditBox box : statFieldRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        for (EditBox box : statValueRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        for (EditBox box : traitGroupRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        for (EditBox box : traitNameRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
        for (EditBox box : traitLevelRows) {
            EditorUiTheme.drawInputSurface(graphics, box);
        }
    }

    private void drawButtonAccents(GuiGraphics graphics) {
        for (Button button : List.of(saveButton, resetButton, removeOverrideButton, closeButton,
                craftableButton, hiddenButton, addStatButton, addTraitButton)) {
            EditorUiTheme.drawButtonAccent(graphics, button);
        }
    }

    /**
     * Draws fixed labels for rows 0 to 8. Rows 0, 3 and 8 are section headers and use the
     * highlight colour.
     */
    private void drawEditorLabels(GuiGraphics graphics) {
        int[] rows = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        String[] labels = {"基本信息", "材料 ID", "显示名称", "外观", "外观模式", "颜色", "备用外观",
                "复用材料", "材料定义"};
        for (int index = 0; index < rows.length; index++) {
            int y = editorRowY(rows[index]);
            if (isEditorRowVisible(y, 20)) {
                graphics.m_280488_(f_96547_, labels[index], PANEL_X + 10, y + 6,
                        rows[index] != 0 && rows[index] != 3 && rows[index] != 8 ? 0xFFFFFFFF : 0xFFFFD54F);
            }
        }
        drawEditorLabel(graphics, 9, "screen.tinkers_material_editor.tier");
        drawEditorLabel(graphics, 10, "screen.tinkers_material_editor.sort_order");
        drawEditorLabel(graphics, 11, "screen.tinkers_material_editor.rarity");
        drawEditorSection(graphics, 14, "screen.tinkers_material_editor.material_input");
        drawEditorLabel(graphics, 16, "screen.tinkers_material_editor.input_needed");
        drawEditorLabel(graphics, 17, "screen.tinkers_material_editor.input_value");
        drawEditorHint(graphics, previewRow, "screen.tinkers_material_editor.json_hint");
        drawEditorSection(graphics, statsStartRow, "screen.tinkers_material_editor.stats");
        drawEditorSection(graphics, traitStartRow, "screen.tinkers_material_editor.traits");
    }

    private void drawEditorSection(GuiGraphics graphics, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) {
            graphics.m_280430_(f_96547_, Component.m_237115_(translationKey), PANEL_X + 10, y + 6, 0xFFFFD54F);
        }
    }

    private void drawEditorLabel(GuiGraphics graphics, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) {
            graphics.m_280430_(f_96547_, Component.m_237115_(translationKey), PANEL_X + 10, y + 6, 0xFFFFFFFF);
        }
    }

    /**
     * Drawn 10 pixels above its row, in the gap before the preview text.
     */
    private void drawEditorHint(GuiGraphics graphics, int row, String translationKey) {
        int y = editorRowY(row);
        if (isEditorRowVisible(y, 20)) {
            graphics.m_280430_(f_96547_, Component.m_237115_(translationKey), PANEL_X + 10, y - 10, 0xFFBDBDBD);
        }
    }

    /**
     * Hidden when all content fits. The thumb is proportional but at least 24 pixels. With a
     * 374-pixel track and 900 pixels of content it is 374 × 374 / 900 = 155 pixels, and it moves
     * over the remaining 219 pixels in step with editorScroll over the maximum scroll.
     */
    private void drawEditorScrollbar(GuiGraphics graphics) {
        int top = EDITOR_CONTENT_TOP;
        int bottom = editorViewportBottom();
        int viewportHeight = Math.max(1, bottom - top);
        int contentHeight = editorContentRowCount() * EDITOR_ROW_HEIGHT;
        if (contentHeight <= viewportHeight) {
            return;
        }
        int trackHeight = bottom - top;
        int thumbHeight = Math.max(24, trackHeight * viewportHeight / contentHeight);
        int thumbTop = top + (trackHeight - thumbHeight) * editorScroll
                / Math.max(1, editorMaximumScroll());
        graphics.m_280509_(PANEL_X + PANEL_WIDTH - 8, top, PANEL_X + PANEL_WIDTH - 4, bottom, 0xFF555555);
        graphics.m_280509_(PANEL_X + PANEL_WIDTH - 8, thumbTop, PANEL_X + PANEL_WIDTH - 4,
                thumbTop + thumbHeight, 0xFFE0E0E0);
    }

    /**
     * An open dropdown takes the click first. Left clicks on the material list select the clicked
     * id. Clicks over a visible stat or trait box record that row as selected, and a trait name
     * box also becomes the active name box. The click then goes to the default handling so the box
     * gains focus.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (dropdown.click(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && mouseX >= 10 && mouseX < 135
                && mouseY >= PANEL_TOP + 6 && mouseY < f_96544_ - PANEL_BOTTOM_MARGIN - 2) {
            List<String> visible = materialIds.stream().filter(this::matchesSearch).toList();
            // For example, with mouseY 100 the row is (100 − 52 − 6) / 18 = 2, plus
            // materialScroll.
            int index = (int) ((mouseY - PANEL_TOP - 6) / 18) + materialScroll;
            if (index >= materialScroll && index < visible.size() && index < materialScroll + 14) {
                // Switching first writes the current controls back without validating. If that
                // fails, the click is consumed and the selection stays, so the status message
                // explains why. With nothing selected there is nothing to write back.
                if (selectedMaterial != null && !applyControlsToOverride(false)) {
                    return true;
                }
                selectMaterial(visible.get(index));
                return true;
            }
        }
        if (button == 0) {
            for (int i = 0; i < statTypeRows.size(); i++) {
                for (EditBox box : List.of(statTypeRows.get(i), statFieldRows.get(i), statValueRows.get(i))) {
                    if (box.f_93624_ && box.m_5953_(mouseX, mouseY)) {
                        selectedStatIndex = i;
                    }
                }
            }
            for (int i = 0; i < traitGroupRows.size(); i++) {
                for (EditBox box : List.of(traitGroupRows.get(i), traitNameRows.get(i), traitLevelRows.get(i))) {
                    if (box.f_93624_ && box.m_5953_(mouseX, mouseY)) {
                        selectedTraitIndex = i;
                    }
                }
            }
        }
        if (button == 0) {
            for (int index = 0; index < traitNameRows.size(); index++) {
                EditBox box = traitNameRows.get(index);
                if (box.f_93624_ && box.m_5953_(mouseX, mouseY)) {
                    selectedTraitIndex = index;
                    activeTraitNameBox = box;
                    break;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The dropdown gets the event first. Any wheel step over the editor panel moves one 30-pixel
     * row, clamped to the scroll range, and widgets are laid out again since their positions
     * depend on the scroll. Over the list, a step moves one entry.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (dropdown.scroll(mouseX, mouseY, delta)) {
            return true;
        }
        if (mouseX >= PANEL_X - 5 && mouseX <= PANEL_X + PANEL_WIDTH + 5
                && mouseY >= PANEL_TOP + 4 && mouseY <= editorViewportBottom()) {
            editorScroll = Math.max(0, Math.min(
                    editorMaximumScroll(), editorScroll - (int) Math.signum(delta) * EDITOR_ROW_HEIGHT));
            layoutEditorWidgets();
            return true;
        }
        if (mouseX >= 10 && mouseX < 135 && !visibleMaterialIds().isEmpty()) {
            int maximum = Math.max(0, visibleMaterialIds().size() - 14);
            materialScroll = Math.max(0, Math.min(maximum, materialScroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private List<String> visibleMaterialIds() {
        return materialIds.stream().filter(this::matchesSearch).toList();
    }

    /**
     * Shows the raw id of the hovered list row, using the same row arithmetic as the click
     * handler.
     */
    private void renderMaterialListTooltip(GuiGraphics graphics, List<String> visible, int mouseX, int mouseY) {
        if (mouseX < 10 || mouseX >= 135 || mouseY < PANEL_TOP + 6 || mouseY >= f_96544_ - PANEL_BOTTOM_MARGIN - 2) {
            return;
        }
        int index = (mouseY - PANEL_TOP - 6) / 18 + materialScroll;
        if (index >= materialScroll && index < visible.size() && index < materialScroll + 14) {
            graphics.m_280557_(f_96547_, Component.m_237113_(visible.get(index)), mouseX, mouseY);
        }
    }

    /**
     * Derives the hovered row from the mouse position plus the scroll. Appearance rows get fixed
     * texts, and rows 9 and 10 split at PANEL_X + 200 between the number box and the toggle. The
     * stat and trait sections show help only on their header and add-button rows, because the
     * entry rows get their own tooltips from renderEntryTooltip.
     */
    private void renderEditorTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (selectedMaterial == null || mouseX < PANEL_X || mouseX > PANEL_X + PANEL_WIDTH
                || mouseY < PANEL_TOP + 4 || mouseY > editorViewportBottom()) {
            return;
        }
        int row = (mouseY - EDITOR_CONTENT_TOP + editorScroll) / EDITOR_ROW_HEIGHT;
        String appearanceHelp = switch (row) {
            case 1 -> "材料唯一 ID。新建时在物品选择页填写；已有材料不在这里改名。";
            case 2 -> "自定义材料名称；留空使用原语言文件。保存后按 F3+T 或重启游戏加载名称与外观。";
            case 4 -> "保留原貌使用材料自身贴图；备用外观染色使用颜色与备用外观；复用模式使用另一材料的贴图。";
            case 5 -> "选择常用颜色，或输入 RRGGBB / AARRGGBB。专用贴图不会被颜色自动重绘，改色请选备用外观染色模式。";
            case 6 -> "选择备用外观；也可用英文逗号填写多个候选，按顺序尝试。";
            case 7 -> "搜索并选择已有材料的贴图。复用的是整套部件贴图，不是原料物品图标。";
            default -> null;
        };
        if (appearanceHelp != null) {
            graphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(appearanceHelp), 280), mouseX, mouseY);
            return;
        }
        String key = null;
        if (row == 9) key = mouseX >= PANEL_X + 200 ? "screen.tinkers_material_editor.help_craftable" : "screen.tinkers_material_editor.help_tier";
        else if (row == 10) key = mouseX >= PANEL_X + 200 ? "screen.tinkers_material_editor.help_hidden" : "screen.tinkers_material_editor.help_sort_order";
        else if (row == 11) key = "screen.tinkers_material_editor.help_rarity";
        else if (row == 12) key = "screen.tinkers_material_editor.help_condition";
        else if (row == 13) key = "screen.tinkers_material_editor.help_redirect";
        else if (row >= 14 && row <= 17) key = "screen.tinkers_material_editor.help_material_input";
        else if (row >= statsStartRow && row <= statEditorRow + 1) {
            int statFirstRow = statsStartRow + 1;
            if (row < statFirstRow || row >= statFirstRow + statEntries.size()) {
                key = "screen.tinkers_material_editor.help_stats_json";
            }
        } else if (row >= traitStartRow && row <= traitActionsRow) {
            int traitFirstRow = traitStartRow + 1;
            if (row < traitFirstRow || row >= traitFirstRow + traitEntries.size()) {
                key = "screen.tinkers_material_editor.help_traits_json";
            }
        } else if (row == previewRow) key = "screen.tinkers_material_editor.json_preview";
        if (key == null) return;
        graphics.m_280677_(f_96547_, List.of(Component.m_237115_(key)), Optional.empty(), mouseX, mouseY);
    }

    /**
     * Builds tooltip texts from the entry state, not the box text. Descriptions use translation
     * keys built from the ids, so trait "tconstruct:magnetic" looks up
     * modifier.tconstruct.magnetic.description. If several boxes are hovered, the last match in
     * list order wins.
     */
    private void renderEntryTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (selectedMaterial == null) return;
        String message = null;
        for (int i = 0; i < statEntries.size(); i++) {
            StatEntry entry = statEntries.get(i);
            if (statTypeRows.get(i).f_93624_ && statTypeRows.get(i).m_5953_(mouseX, mouseY)) {
                message = "属性类型：决定这一行属于哪种部件。点击可搜索已注册类型。\n" + entry.type;
            }
            if (statFieldRows.get(i).f_93624_ && statFieldRows.get(i).m_5953_(mouseX, mouseY)) {
                message = "属性字段：选择要修改的属性。\n" + entry.field + "\n"
                        + EditorChoices.description("tool_stat.tconstruct." + entry.field + ".description");
            }
            if (statValueRows.get(i).f_93624_ && statValueRows.get(i).m_5953_(mouseX, mouseY)) {
                message = "属性值：直接填写数值或文字；文字不需要引号。\n当前值：" + entry.valueText;
            }
        }
        for (int i = 0; i < traitEntries.size(); i++) {
            TraitEntry entry = traitEntries.get(i);
            if (traitGroupRows.get(i).f_93624_ && traitGroupRows.get(i).m_5953_(mouseX, mouseY)) {
                message = "词条分组：限定此词条适用的部件属性类型。\n"
                        + "留空为默认分组；指定分组会替代默认分配。\n当前："
                        + (entry.group.isBlank() ? "默认分组" : EditorChoices.translated(entry.group,
                        "stat." + entry.group.replace(':', '.')));
            }
            if (traitNameRows.get(i).f_93624_ && traitNameRows.get(i).m_5953_(mouseX, mouseY)) {
                message = entry.name.isBlank()
                        ? "词条 ID：点击搜索并选择材料附带的词条。"
                        : (ResourceLocation.m_135820_(entry.name) == null ? entry.name
                        : ModifierSuggestionProvider.displayName(ResourceLocation.m_135820_(entry.name))) + "\n"
                        + entry.name + "\n" + EditorChoices.description(
                        "modifier." + entry.name.replace(':', '.').replace('/', '.') + ".description");
            }
            if (traitLevelRows.get(i).f_93624_ && traitLevelRows.get(i).m_5953_(mouseX, mouseY)) {
                message = "词条等级：填写大于等于 1 的整数。\n具体效果与等级关系由该词条决定。\n当前等级："
                        + entry.levelText;
            }
        }
        if (message != null) {
            graphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(message), Math.min(300, f_96543_ - 20)),
                    mouseX, mouseY);
        }
    }

    /**
     * A non-blank name in the working appearance wins, then the saved config's name, then the
     * coloured name from the material cache. The raw id is used when the id does not parse or the
     * lookup throws.
     */
    private Component materialDisplayName(String materialId) {
        MaterialOverride override = working.get(materialId);
        if (override == null && config != null) {
            override = config.getMaterial(materialId);
        }
        if (override != null && override.getAppearance().has("name")) {
            String name = override.getAppearance().get("name").getAsString();
            if (!name.isBlank()) {
                return Component.m_237113_(name);
            }
        }
        try {
            MaterialVariantId variant = MaterialVariantId.tryParse(materialId);
            if (variant != null) {
                return MaterialTooltipCache.getColoredDisplayName(variant);
            }
        } catch (RuntimeException ignored) {
        }
        return Component.m_237113_(materialId);
    }

    /**
     * An item named in the appearance is used directly and is not cached. Otherwise the first
     * non-empty item from the material recipes is copied and cached per id, an empty stack
     * included.
     */
    private ItemStack createMaterialIcon(String materialId) {
        MaterialOverride override = working.get(materialId);
        if (override == null && config != null) {
            override = config.getMaterial(materialId);
        }
        if (override != null && override.getAppearance().has("item")) {
            ResourceLocation itemId = ResourceLocation.m_135820_(override.getAppearance().get("item").getAsString());
            if (itemId != null && ForgeRegistries.ITEMS.containsKey(itemId)) {
                return new ItemStack(ForgeRegistries.ITEMS.getValue(itemId));
            }
        }
        return materialItemIcons.computeIfAbsent(materialId, id -> {
            MaterialVariantId variant = MaterialVariantId.tryParse(id);
            if (variant == null) {
                // An id that does not parse as a material variant gets an empty stack, which is
                // cached like any other result.
                return ItemStack.f_41583_;
            }
            List<ItemStack> items = MaterialRecipeCache.getItems(variant);
            ItemStack icon = items.stream().filter(stack -> !stack.m_41619_()).findFirst()
                    .map(ItemStack::m_41777_).orElse(ItemStack.f_41583_);
            LogUtils.getLogger().debug("Material item icon resolved: material={}, candidates={}, empty={}",
                    id, items.size(), icon.m_41619_());
            return icon;
        });
    }

    /**
     * A blank search matches everything; otherwise both the id and the display name are handed to
     * SearchText.matches.
     */
    private boolean matchesSearch(String materialId) {
        if (searchBox == null || searchBox.m_94155_().isBlank()) {
            return true;
        }
        return SearchText.matches(searchBox.m_94155_(), materialId, materialDisplayName(materialId).getString());
    }

    private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
        return object.has(key) && object.get(key).isJsonPrimitive()
                && object.get(key).getAsJsonPrimitive().isBoolean()
                ? object.get(key).getAsBoolean() : fallback;
    }

    /**
     * Returns any primitive as text, so a stored string also shows in the number boxes.
     */
    private static String getNumber(JsonObject object, String key, String fallback) {
        return object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString() : fallback;
    }

    /**
     * Serializes the preview every frame but re-wraps it only when the text changed, at 426 pixels
     * wide and 10 pixels per line. Only lines touching the viewport are drawn, inside a scissor
     * area that matches it.
     */
    private void drawJsonPreview(GuiGraphics graphics) {
        if (selectedMaterial == null) {
            return;
        }
        JsonObject preview = EditorConfigStore.toJson(selectedMaterial, previewOverride());
        String text = EditorConfigStore.GSON.toJson(preview);
        if (!text.equals(lastPreviewText)) {
            lastPreviewText = text;
            List<FormattedCharSequence> wrapped = new ArrayList<>();
            for (String line : text.split("\\R")) {
                wrapped.addAll(f_96547_.m_92923_(Component.m_237113_(line), PANEL_WIDTH - 24));
            }
            previewLines = wrapped;
            previewLineCount = wrapped.size();
            LogUtils.getLogger().debug("Material JSON preview updated: lines={}, material={}",
                    previewLineCount, selectedMaterial);
        }
        int startY = editorRowY(previewRow) + 6;
        graphics.m_280588_(PANEL_X + 4, EDITOR_CONTENT_TOP, PANEL_X + PANEL_WIDTH - 4, editorViewportBottom());
        for (int index = 0; index < previewLines.size(); index++) {
            int y = startY + index * 10;
            if (y + 9 > EDITOR_CONTENT_TOP && y < editorViewportBottom()) {
                graphics.m_280648_(f_96547_, previewLines.get(index), PANEL_X + 10, y, 0xFFE0E0E0);
            }
        }
        graphics.m_280618_();
    }

    /**
     * Mirrors applyControlsToOverride but never fails and never stores the result. Unparsable
     * parts fall back to the stored override, invalid numbers are left out, and the status message
     * is restored after the build methods may have replaced it.
     */
    private MaterialOverride previewOverride() {
        MaterialOverride base = currentOverride();
        JsonObject definition = parsePreviewObject(definitionJsonBox.m_94155_(), base.getDefinition());
        String previousStatus = status;
        JsonObject stats = buildStatsDocument();
        JsonObject traits = buildTraitsDocument();
        status = previousStatus;
        if (stats == null) stats = base.getStats();
        if (traits == null) traits = base.getTraits();
        try {
            if (!tierBox.m_94155_().isBlank()) {
                definition.addProperty("tier", Integer.parseInt(tierBox.m_94155_().trim()));
            } else {
                definition.remove("tier");
            }
            if (!sortOrderBox.m_94155_().isBlank()) {
                definition.addProperty("sortOrder", Integer.parseInt(sortOrderBox.m_94155_().trim()));
            } else {
                definition.remove("sortOrder");
            }
        } catch (NumberFormatException ignored) {
        }
        definition.addProperty("craftable", craftable);
        definition.addProperty("hidden", hidden);
        if (!rarityBox.m_94155_().isBlank()) {
            definition.addProperty("rarity", rarityBox.m_94155_().trim());
        } else {
            definition.remove("rarity");
        }
        applyPreviewOptionalJson(definition, conditionJsonBox.m_94155_(), "condition");
        applyPreviewOptionalJson(definition, redirectJsonBox.m_94155_(), "redirect");
        MaterialOverride result = new MaterialOverride(definition, stats, traits);
        result.setAppearance(currentOverride().getAppearance());
        result.setMaterialInput(currentOverride().getMaterialInput());
        return result;
    }

    /**
     * Anything other than a JSON object yields the fallback.
     */
    private JsonObject parsePreviewObject(String raw, JsonObject fallback) {
        try {
            JsonElement parsed = JsonParser.parseString(raw == null ? "" : raw);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Invalid JSON or a null literal leaves whatever the definition already holds for that key.
     */
    private void applyPreviewOptionalJson(JsonObject target, String raw, String field) {
        if (raw == null || raw.isBlank()) {
            target.remove(field);
            return;
        }
        try {
            JsonElement parsed = JsonParser.parseString(raw.trim());
            if (!parsed.isJsonNull()) {
                target.add(field, parsed.deepCopy());
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The dropdown sees key presses first.
     */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return dropdown.key(key) || super.m_7933_(key, scanCode, modifiers);
    }

    /**
     * Returns to the parent screen without writing the controls back or saving.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }
}
