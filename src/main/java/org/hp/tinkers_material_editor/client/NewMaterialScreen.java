/*
 * Shows a screen for choosing the item a new material is based on, listing either the player's
 * inventory or every registered item, filtered by a search box. Clicking a row selects the item
 * and fills in a suggested material id, which can still be edited. The enter button hands the id
 * and item to the parent editor and returns there on success; the cancel button and closing the
 * screen also go back to the parent. The list is drawn and hit-tested as fixed 24-pixel rows
 * starting at y = 65, with a scroll offset counted in rows.
 */
package org.hp.tinkers_material_editor.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class NewMaterialScreen extends Screen {
    private final MaterialEditorScreen parent;
    private EditBox search;
    private EditBox idBox;
    /**
     * False lists the inventory and true lists all registered items; the toggle button flips it
     * and reloads the list.
     */
    private boolean allItems;
    /**
     * Index of the first visible row in the filtered list.
     */
    private int scroll;
    private List<ItemStack> items = List.of();
    private ItemStack selected = ItemStack.f_41583_;
    private String error = "";

    public NewMaterialScreen(MaterialEditorScreen parent) {
        super(Component.m_237113_("选择材料物品"));
        this.parent = parent; }

    @Override protected void m_7856_() {
        search = new ThemedEditBox(this.f_96547_, 20, 35, Math.max(100, f_96543_ - 170), 20, Component.m_237113_("搜索物品"));
        search.m_257771_(Component.m_237113_("搜索名称或 ID"));
        // Any change to the search text resets scrolling, since the old offset may be past the end
        // of the new filtered list.
        search.m_94151_(value -> scroll = 0);
        m_142416_(search);
        m_142416_(Button.m_253074_(Component.m_237113_(allItems ? "所有物品" : "背包物品"), button -> {
            allItems = !allItems;
            button.m_93666_(Component.m_237113_(allItems ? "所有物品" : "背包物品"));
            loadItems();
        }).m_252987_(f_96543_ - 140, 35, 120, 20).m_253136_());

        idBox = new ThemedEditBox(this.f_96547_, 100, f_96544_ - 58, Math.max(100, f_96543_ - 120), 20,
                Component.m_237113_("新材料 ID"));
        idBox.m_94199_(256);
        idBox.m_257771_(Component.m_237113_("选中物品后自动生成，可修改"));
        m_142416_(idBox);

        m_142416_(Button.m_253074_(Component.m_237113_("进入编辑"), button -> {
            // The parent rejects an invalid or already used id by returning false, and the screen
            // then stays open with an error message.
            if (selected.m_41619_()) { error = "请先选择一个物品"; return; }
            if (parent.beginMaterial(idBox.m_94155_(), selected))
                Minecraft.m_91087_().m_91152_(parent);
            else error = "材料 ID 无效或已存在，请更换 ID";
        }).m_252987_(f_96543_ - 220, f_96544_ - 28, 95, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("取消"), button -> m_7379_())
                .m_252987_(f_96543_ - 115, f_96544_ - 28, 95, 20).m_253136_());
        loadItems();
    }

    private void loadItems() {
        // Keyed by registry id, so the list is sorted by id and each item appears once; for the
        // inventory, putIfAbsent keeps the stack from the first slot holding that item.
        Map<String, ItemStack> unique = new TreeMap<>();
        if (allItems)
            ForgeRegistries.ITEMS.getValues().forEach(item -> {
                ItemStack created = new ItemStack(item);
                // Items whose default stack is empty are skipped.
                if (!created.m_41619_())
                    unique.put(ForgeRegistries.ITEMS.getKey(item).toString(), created);
            });
        else if (f_96541_.f_91074_ != null) { Inventory inventory = f_96541_.f_91074_.m_150109_();
            for (int index = 0; index < inventory.m_6643_(); index++) { ItemStack stack = inventory.m_8020_(index);
                if (!stack.m_41619_()) unique.putIfAbsent(ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(), stack.m_41777_()); } }
        items = new ArrayList<>(unique.values()); scroll = 0; }

    private List<ItemStack> filtered() { String query = search.m_94155_();
        return items.stream().filter(stack -> SearchText.matches(query,
                ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(), stack.m_41786_().getString())).toList(); }

    @Override public boolean m_6375_(double x, double y, int button) {
        if (button == 0 && x >= 20 && x < f_96543_ - 20 && y >= 65 && y < f_96544_ - 70) { List<ItemStack> list = filtered();
            // The row is (y - 65) / 24 plus the scroll offset, and only (height - 135) / 24 rows
            // are visible. With height 255 that gives 5 rows, and a click at y = 113 hits the
            // third visible row.
            int index = scroll + (int) ((y - 65) / 24);
            // The suggested id uses this mod's namespace and the item's path, so
            // minecraft:iron_ingot suggests tinkers_material_editor:iron_ingot.
            if (index < list.size() && index < scroll + (f_96544_ - 135) / 24) { selected = list.get(index); idBox.m_94144_("tinkers_material_editor:" + ForgeRegistries.ITEMS.getKey(selected.m_41720_()).m_135815_()); error = ""; return true; } }
        return super.m_6375_(x, y, button); }
    /**
     * Each wheel step moves three rows, clamped between 0 and the count beyond one page of rows.
     * With 20 matches and 5 visible rows the offset stays between 0 and 15.
     */
    @Override public boolean m_6050_(double x, double y, double amount) { scroll = Math.max(0, Math.min(Math.max(0, filtered().size() - Math.max(1, (f_96544_ - 135) / 24)), scroll - (int) Math.signum(amount) * 3)); return true; }
    @Override public void m_88315_(GuiGraphics graphics, int x, int y, float partialTick) { m_280273_(graphics);
        // Rows are clipped to the panel interior so a partly covered row does not draw over the id
        // box.
        graphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, 12, 0xFFFFFF); EditorUiTheme.drawPanel(graphics, 18, 63, f_96543_ - 18, f_96544_ - 70); List<ItemStack> list = filtered(); graphics.m_280588_(20, 65, f_96543_ - 20, f_96544_ - 72);
        for (int row = 0; row < (f_96544_ - 135) / 24 && row + scroll < list.size(); row++) { ItemStack stack = list.get(row + scroll);
            // The highlight compares by object identity, so it only marks the stack object that
            // was clicked from the current list.
            if (stack == selected) graphics.m_280509_(20, 65 + row * 24, f_96543_ - 20, 89 + row * 24, 0x555C83A0);
            graphics.m_280480_(stack, 26, 69 + row * 24); graphics.m_280430_(this.f_96547_, stack.m_41786_(), 50, 72 + row * 24, 0xFFFFFF); }
        graphics.m_280618_(); graphics.m_280488_(this.f_96547_, "材料 ID", 20, f_96544_ - 52, 0xFFFFFF);
        if (!error.isEmpty()) graphics.m_280488_(this.f_96547_, error, 20, f_96544_ - 22, 0xFF7777);
        EditorUiTheme.drawInputSurface(graphics, search); EditorUiTheme.drawInputSurface(graphics, idBox); super.m_88315_(graphics, x, y, partialTick); }
    /**
     * Closing returns to the parent editor instead of the previous screen stack.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
