/*
 * Edits a JSON value as a tree of FieldValue nodes, giving each node one row of widgets. Each init
 * clears the widgets and dropdown bindings, walks the tree depth-first with append to number and
 * place rows, then calls layout to position them by scroll. Type changes, adds, moves and deletes
 * change the tree and call rebuild, which removes every child widget and runs init again. Text
 * edits go straight into node fields through responders. The confirm button converts the root to
 * JSON and hands it to the consumer before returning to the parent. The dropdown gets the first
 * chance at every click, scroll and key.
 */
package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class StructuredDataScreen extends Screen {
    private final Screen parent;
    private final SearchDropdown dropdown = new SearchDropdown();
    private final Consumer<JsonElement> accepted;
    /**
     * A null initial value becomes JsonNull, so the tree always has a root node.
     */
    private final FieldValue root;
    /**
     * When true, the root's type button is disabled and confirming requires the result to be an
     * object.
     */
    private final boolean objectRoot;
    /**
     * Each widget is stored with its row index and help text; layout positions widgets from the
     * row, and render uses the help text for tooltips.
     */
    private final List<Placed> placed = new ArrayList<>();
    private int rows;
    /**
     * The pixel scroll is not reset in init, so it survives a rebuild and is only clamped again by
     * layout.
     */
    private int scroll;
    /**
     * Holds the message of the last failed confirm and is drawn in red until a later failure
     * replaces it.
     */
    private String error = "";

    StructuredDataScreen(Screen parent, String title, JsonElement initial, boolean objectRoot, Consumer<JsonElement> accepted) {
        super(Component.m_237113_(title));
        this.parent = parent;
        this.accepted = accepted;
        this.objectRoot = objectRoot;
        root = new FieldValue("根节点", initial == null ? JsonNull.INSTANCE : initial);
    }

    private record Placed(AbstractWidget widget, int row, String help) {}

    @Override
    protected void m_7856_() {
        // Both the placed list and the row counter must start empty, because append numbers rows
        // from rows.
        placed.clear();
        dropdown.clear();
        rows = 0;
        append(root, null, 0);
        m_142416_(Button.m_253074_(Component.m_237113_("完成"), button -> {
            // An IllegalArgumentException from the conversion or from the object-root check is
            // shown as the error, and the screen stays open.
            try {
                JsonElement result = root.toJson("根节点");
                if (objectRoot && !result.isJsonObject()) throw new IllegalArgumentException("根节点必须为对象");
                accepted.accept(result);
                m_7379_();
            } catch (IllegalArgumentException exception) {
                error = exception.getMessage();
            }
        }).m_252987_(f_96543_ / 2 - 105, f_96544_ - 28, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("取消"), button -> m_7379_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 28, 100, 20).m_253136_());
        layout();
    }

    /**
     * Rows are indented 8 pixels per level up to depth 5, and keys take a third of the usable
     * width. For example, width 400 at depth 2 gives left=30, usable=350, keyWidth=116, valueX=202
     * and valueWidth=98.
     */
    private void append(FieldValue node, FieldValue owner, int depth) {
        int row = rows++;
        int left = 14 + Math.min(depth, 5) * 8;
        int usable = Math.max(260, f_96543_ - left - 20);
        int keyWidth = usable / 3;
        EditBox key = box(left, keyWidth, node.key, value -> node.key = value);
        // The flag is passed as true only for children of an object (type 3), so list items get
        // false here.
        key.m_94186_(owner != null && owner.type == 3);
        // List items are labelled by their 1-based position, so the third child reads as item 3.
        if (owner != null && owner.type == 4) key.m_94144_("第 " + (owner.children.indexOf(node) + 1) + " 项");
        if (owner != null && owner.type == 3 && (owner.key.equals("stats") || owner.key.equals("perStat"))) {
            dropdown.bind(key, () -> EditorChoices.stats(false));
        }
        place(key, row, "字段名：对象中填写名称；列表的顺序由上移、下移按钮调整。");
        Button type = Button.m_253074_(Component.m_237113_(typeName(node.type)), button -> {
            // The type cycles through 0 to 5 and back to 0. The text is reset to "0" for numbers,
            // "false" for booleans and empty otherwise, so older text never carries into the new
            // type.
            node.type = (node.type + 1) % 6;
            node.text = node.type == 1 ? "0" : node.type == 2 ? "false" : "";
            rebuild();
        }).m_252987_(left + keyWidth + 4, 0, 48, 20).m_253136_();
        type.f_93623_ = node != root || !objectRoot;
        place(type, row, "点击选择文本、数字、开关、对象、列表或空值；修改类型后点击完成才应用。");
        int valueX = left + keyWidth + 56;
        // The last 100 pixels stay free for the up, down and delete buttons at width-94, width-70
        // and width-46.
        int valueWidth = Math.max(40, f_96543_ - valueX - 100);
        if (node.type == 0 || node.type == 1) {
            EditBox input = box(valueX, valueWidth, node.text, value -> node.text = value);
            if (node.type == 0 && node.key.equals("rarity")) {
                dropdown.bind(input, () -> EditorChoices.rarity().stream().filter(option -> !option.value().isEmpty()).toList());
            }
            if (node.type == 0 && node.key.equals("mining_tier")) dropdown.bind(input, EditorChoices::miningTiers);
            // A "name" field offers modifiers only when a sibling is keyed "level".
            if (node.type == 0 && node.key.equals("name") && owner != null
                    && owner.children.stream().anyMatch(child -> child.key.equals("level"))) {
                dropdown.bind(input, EditorChoices::modifiers);
            }
            place(input, row, node.type == 0 ? "直接填写文字或资源 ID，不需要引号。" : "填写数字，例如 150、0.5；完成时校验。");
        } else if (node.type == 2) {
            place(Button.m_253074_(Component.m_237113_(node.text.equals("true") ? "是" : "否"), button -> {
                // parseBoolean reads anything other than a case-insensitive "true" as false, so
                // odd text toggles to "true".
                node.text = Boolean.toString(!Boolean.parseBoolean(node.text));
                button.m_93666_(Component.m_237113_(node.text.equals("true") ? "是" : "否"));
            }).m_252987_(valueX, 0, valueWidth, 20).m_253136_(), row, "点击切换布尔值。");
        } else if (node.type == 3 || node.type == 4) {
            place(Button.m_253074_(Component.m_237113_("添加子项 (" + node.children.size() + ")"), button -> {
                String name = "字段";
                int suffix = 1;
                Set<String> names = new HashSet<>();
                node.children.forEach(child -> names.add(child.key));
                while (names.contains(name)) name = "字段" + suffix++;
                node.children.add(new FieldValue(name, new JsonPrimitive("")));
                rebuild();
            }).m_252987_(valueX, 0, valueWidth, 20).m_253136_(), row, "对象按字段名保存；列表按当前顺序保存。子项类型可以单独选择。");
        }
        if (owner != null) {
            place(Button.m_253074_(Component.m_237113_("↑"), button -> move(owner, node, -1)).m_252987_(f_96543_ - 94, 0, 22, 20).m_253136_(), row, "将此项向前移动。");
            place(Button.m_253074_(Component.m_237113_("↓"), button -> move(owner, node, 1)).m_252987_(f_96543_ - 70, 0, 22, 20).m_253136_(), row, "将此项向后移动。");
            place(Button.m_253074_(Component.m_237113_("删"), button -> {
                owner.children.remove(node);
                rebuild();
            }).m_252987_(f_96543_ - 46, 0, 26, 20).m_253136_(), row, "删除此字段或列表项；取消可放弃此次编辑。");
        }
        // Children are appended right after their parent, so row numbers follow depth-first
        // preorder.
        if (node.type == 3 || node.type == 4) for (FieldValue child : node.children) append(child, node, depth + 1);
    }

    private void move(FieldValue owner, FieldValue node, int delta) {
        int index = owner.children.indexOf(node);
        int target = index + delta;
        // A move past either end does nothing and skips the rebuild.
        if (target >= 0 && target < owner.children.size()) {
            Collections.swap(owner.children, index, target);
            rebuild();
        }
    }

    private EditBox box(int x, int width, String value, Consumer<String> responder) {
        EditBox box = new EditBox(f_96547_, x, 0, width, 20, Component.m_237113_("字段"));
        box.m_94199_(32767);
        // The value is set before the responder is attached, so filling the box does not write
        // back into the node.
        box.m_94144_(value);
        box.m_94151_(responder);
        return box;
    }

    private void place(AbstractWidget widget, int row, String help) {
        placed.add(new Placed(m_142416_(widget), row, help));
    }

    private void rebuild() {
        // The child list is copied first because removing from the live list while iterating it
        // would fail.
        for (var child : new ArrayList<>(m_6702_())) m_169411_(child);
        m_7856_();
    }

    static String typeName(int type) {
        return switch (type) {
            case 0 -> "文本";
            case 1 -> "数字";
            case 2 -> "开关";
            case 3 -> "对象";
            case 4 -> "列表";
            default -> "空值";
        };
    }

    private void layout() {
        // The scroll is clamped to [0, rows*28 - (height - 86)]. For example, a height of 240 with
        // 10 rows allows at most 280 - 154 = 126.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows * 28 - (f_96544_ - 86))));
        for (Placed entry : placed) {
            int y = 42 + entry.row * 28 - scroll;
            entry.widget.m_253211_(y);
            // A widget is shown only when all 20 pixels fit between y=42 and height-44.
            entry.widget.f_93624_ = y >= 42 && y + 20 <= f_96544_ - 44;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        EditorUiTheme.drawPanel(g, 8, 36, f_96543_ - 8, f_96544_ - 38);
        super.m_88315_(g, mx, my, partial);
        for (Placed entry : placed) {
            // Only the first hovered visible widget gets a tooltip with its help and current text,
            // and none is shown while the dropdown is open.
            if (!dropdown.ownsTooltip() && entry.widget.f_93624_ && entry.widget.m_5953_(mx, my)) {
                String value = entry.widget instanceof EditBox box ? box.m_94155_() : "";
                g.m_280677_(f_96547_, List.of(Component.m_237113_(entry.help), Component.m_237113_(value)), Optional.empty(), mx, my);
                break;
            }
        }
        if (!error.isBlank()) g.m_280488_(f_96547_, error, 12, f_96544_ - 39, 0xFFFF5555);
        // The dropdown is drawn last so that it sits over the rows.
        dropdown.render(g, f_96547_, f_96543_, f_96544_, mx, my);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (dropdown.scroll(mx, my, delta)) return true;
        // Each notch moves 28 pixels (one row); a positive delta lowers scroll, which moves the
        // view up.
        scroll -= (int) Math.signum(delta) * 28;
        layout();
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        return dropdown.click(mx, my, button) || super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return dropdown.key(keyCode) || super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling accepted, so cancelling leaves the caller's data
        // untouched.
        Minecraft.m_91087_().m_91152_(parent);
    }
}
