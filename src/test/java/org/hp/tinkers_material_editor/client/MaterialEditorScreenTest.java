/*
 * Drives the material editor end to end through Ui. Each test boots the game in a fresh temporary
 * folder, edits a material through the screen's widgets, and presses save, reset or delete. It
 * then checks the per-material config file, the server data the game reads and, for appearance,
 * the client resources. Many widgets share a label, so w and box pick one by index. Coordinates
 * such as (50, 67) hit rows of the material list, which sit 18 pixels apart.
 */
package org.hp.tinkers_material_editor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor as the mod list's Config button opens it, driven through its widgets. */
class MaterialEditorScreenTest {
    /**
     * Copper's definition as the game reads it; tests compare its tier before and after saving or
     * deleting.
     */
    private static final String DEFINITION = "tconstruct:tinkering/materials/definition/copper.json";
    /**
     * The game's materials in list order. Copper is first and is the material the editor opens on,
     * which is why most tests edit it without selecting anything.
     */
    private static final List<String> MATERIALS = List.of("tconstruct:copper", "tconstruct:iron", "tconstruct:wood");

    /**
     * JUnit gives each test its own directory, so config files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    private static int tier(JsonObject definition) {
        return definition.get("tier").getAsInt();
    }

    @Test
    void startOpensTheEditorListingTheGameMaterials() throws Exception {
        Ui ui = new Ui(dir);
        assertInstanceOf(MaterialEditorScreen.class, ui.screen());
        assertEquals(MATERIALS, ui.listed());
    }

    @Test
    void savedEditsReachTheFileAndTheDataPack() throws Exception {
        Ui ui = new Ui(dir);
        ui.set(ui.box("材料等级"), "3");
        ui.click("可制作: true");
        ui.pick(ui.box("稀有度"), 4);
        ui.set(ui.box("数值"), "300");
        ui.set(ui.box("等级"), "2");
        ui.click("保存");
        JsonObject saved = ui.saved("tconstruct:copper");
        for (JsonObject[] parts : List.of(
                new JsonObject[] {saved.getAsJsonObject("definition"), saved.getAsJsonObject("stats"),
                        saved.getAsJsonObject("traits")},
                new JsonObject[] {ui.data(DEFINITION), ui.data("tconstruct:tinkering/materials/stats/copper.json"),
                        ui.data("tconstruct:tinkering/materials/traits/copper.json")})) {
            assertEquals(3, tier(parts[0]));
            assertFalse(parts[0].get("craftable").getAsBoolean());
            assertEquals("epic", parts[0].get("rarity").getAsString());
            assertEquals(5, parts[0].get("sortOrder").getAsInt());
            assertEquals(json("300"), parts[1].getAsJsonObject("stats").getAsJsonObject("tconstruct:head").get("durability"));
            assertEquals(json("{\"name\":\"tconstruct:dense\",\"level\":2}"), parts[2].getAsJsonArray("default").get(0));
        }
    }

    @Test
    void appearanceIsSavedAndServedByTheResourcePack() throws Exception {
        Ui ui = new Ui(dir);
        ui.set(ui.box("显示名称"), "Bronze");
        ui.set(ui.box("颜色"), "#ff8800");
        ui.set(ui.box("备用外观"), "metal, ,wood ");
        // Copper reuses a texture; the mode button cycles to keeping the original look, then tinting.
        String[] modes = {"复用材料贴图", "保留原貌", "备用外观染色"};
        String[] textures = {null, "null", "\"tconstruct:iron\""};
        for (int mode = 0; mode < 3; mode++) {
            ui.click(ui.w(modes[mode], mode == 0 ? 1 : 0));
            if (mode == 2) ui.pick(ui.box("复用材料贴图"), 1);
            ui.click("保存");
            JsonObject render = ui.saved("tconstruct:copper").getAsJsonObject("appearance").getAsJsonObject("render");
            assertEquals(render, ui.assets("tconstruct:tinkering/materials/copper.json"));
            // "#ff8800" is stored as "FFFF8800", upper-cased and with an FF byte in front.
            assertEquals("FFFF8800", render.get("color").getAsString());
            // The text "metal, ,wood " is split on commas, trimmed, and the blank entry is
            // dropped.
            assertEquals(json("[\"metal\",\"wood\"]"), render.get("fallbacks"));
            assertEquals(textures[mode] == null ? null : json(textures[mode]), render.get("texture"));
        }
        // The display name reaches the resource pack's en_us language file under the material's
        // translation key.
        assertEquals("Bronze", ui.assets("tconstruct:lang/en_us.json").get("material.tconstruct.copper").getAsString());
    }

    @Test
    void materialInputSavesARecipeAndRefusesAFractionalAmount() throws Exception {
        Ui ui = new Ui(dir);
        // Clicking the "none" mode button turns the material input on; option 2 of the id dropdown
        // is minecraft:copper_ingot, as the recipe check below shows.
        ui.click("不设置");
        ui.pick(ui.box("物品或标签 ID"), 2);
        ui.set(ui.box("需要数量"), "2");
        ui.set(ui.box("材料值"), "3");
        ui.click("保存");
        assertEquals(json("{\"type\":\"tconstruct:material\",\"ingredient\":{\"item\":\"minecraft:copper_ingot\"},"
                        + "\"needed\":2,\"value\":3,\"material\":\"tconstruct:copper\"}"),
                ui.data("tconstruct:recipes/material_editor/inputs/copper.json"));
        // 1.5 fails the whole-number rule in MaterialInputRecipe, so validation reports an ERROR,
        // the save is refused and the file keeps needed 2.
        ui.set(ui.box("需要数量"), "1.5");
        ui.click("保存");
        assertEquals("存在错误，修正后才能保存", ui.field("status"));
        assertEquals(json("2"), ui.saved("tconstruct:copper").getAsJsonObject("materialInput").get("needed"));
    }

    @Test
    void statAndTraitRowsTakeTheirChoicesFromTheRegistries() throws Exception {
        Ui ui = new Ui(dir);
        // Widget indices count every widget with that label on screen, so 7 and 8 point at the
        // rows that the earlier steps added or kept.
        ui.click(ui.w("删除", 2)); // head's mining_tier
        ui.click("添加属性");
        ui.pick(ui.box("属性类型", 7), 3); // 默认分组, binding, handle, head
        ui.pick(ui.box("属性字段", 7), 3); // durability, melee_attack, mining_speed, mining_tier
        ui.pick(ui.box("数值", 7), 4); // wood, stone, iron, diamond, netherite
        ui.click(ui.w("删除", 8)); // the default trait dense
        ui.click(ui.w("添加", 8)); // a row in the handle group
        ui.pick(ui.box("词条 ID", 1), 0); // cultivated, dense, magnetic
        ui.click("保存");
        JsonObject saved = ui.saved("tconstruct:copper");
        // mining_tier comes back as netherite through the new row, and the other head stats keep
        // the values they were read with.
        assertEquals(json("{\"durability\":210,\"mining_speed\":5.0,\"melee_attack\":1.5,\"mining_tier\":\"minecraft:netherite\"}"),
                saved.getAsJsonObject("stats").getAsJsonObject("stats").get("tconstruct:head"));
        // Deleting copper's only default trait leaves an empty list; the picked trait is added to
        // the handle group with level 1, after the trait that group already had.
        assertEquals(json("{\"default\":[],\"perStat\":{\"tconstruct:handle\":[{\"name\":\"tconstruct:magnetic\",\"level\":1},"
                + "{\"name\":\"tconstruct:cultivated\",\"level\":1}]}}"), saved.get("traits"));
    }

    @Test
    void conditionAndRedirectRulesAreWrittenAsJson() throws Exception {
        // A nested condition that the buttons cannot express; the editor must keep it unchanged
        // when other fields are saved.
        String complex = "{\"type\":\"forge:not\",\"value\":{\"type\":\"forge:item_exists\",\"item\":\"minecraft:stick\"}}";
        Ui ui = new Ui(dir, "tconstruct:wood", "{\"id\":\"tconstruct:wood\",\"definition\":{\"condition\":" + complex + "}}");
        // Row 2 of the list, 67 + 2 × 18 = 103, is wood.
        ui.click(50, 103); // wood
        // w throws when no widget has this label, so this call alone checks that the button names
        // the rule as complex.
        ui.w("复杂规则（保留）", 0); // the condition button names the complex rule, which stays as read
        ui.set(ui.box("材料等级"), "4");
        ui.click("保存");
        assertEquals(json(complex), ui.saved("tconstruct:wood").getAsJsonObject("definition").get("condition"));

        ui.click(50, 67); // copper
        // The condition button cycles: "no condition" becomes an item-exists rule, and the next
        // click makes a tag rule whose leading "#" is dropped from the stored tag.
        ui.click("无条件");
        ui.set(ui.box("资源 ID", 0), "minecraft:diamond");
        ui.click("保存");
        assertEquals(json("{\"type\":\"forge:item_exists\",\"item\":\"minecraft:diamond\"}"),
                ui.saved("tconstruct:copper").getAsJsonObject("definition").get("condition"));
        ui.click("物品存在");
        ui.set(ui.box("资源 ID", 0), "#forge:gems");
        ui.click("不重定向");
        ui.set(ui.box("资源 ID", 1), "tconstruct:iron");
        ui.click("保存");
        JsonObject definition = ui.saved("tconstruct:copper").getAsJsonObject("definition");
        assertEquals(json("{\"type\":\"mantle:tag_filled\",\"tag\":\"forge:gems\"}"), definition.get("condition"));
        assertEquals(json("[{\"id\":\"tconstruct:iron\"}]"), definition.get("redirect"));

        // An id with nothing after the colon blocks the whole save, so the typed tier 5 is lost
        // and the definition saved earlier stays as it was.
        ui.set(ui.box("资源 ID", 1), "tconstruct:");
        ui.set(ui.box("材料等级"), "5");
        ui.click("保存");
        assertEquals("请填写加载条件或重定向的完整 ID，或切换为不设置", ui.field("status"));
        assertEquals(definition, ui.saved("tconstruct:copper").getAsJsonObject("definition"));
    }

    @Test
    void newMaterialStartsFromAChosenItem() throws Exception {
        Ui ui = new Ui(dir);
        ui.set(ui.box("材料等级"), "6"); // copper keeps this typed tier
        ui.click("新建");
        assertInstanceOf(NewMaterialScreen.class, ui.screen());
        EditBox id = ui.box("新材料 ID");
        // With the inventory as the source, the first row is cobblestone, and the suggested id
        // takes the mod's namespace with the item's path.
        ui.click(100, 77); // first inventory row
        assertEquals("tinkers_material_editor:cobblestone", id.m_94155_());
        ui.set(ui.box("搜索物品"), "gold");
        ui.click(100, 77); // the inventory holds no gold
        assertEquals("tinkers_material_editor:cobblestone", id.m_94155_());
        // Searching "gold" in the inventory finds nothing, so the click changes nothing; switching
        // the source button then lists the gold ingot.
        ui.click("背包物品");
        ui.click(100, 77);
        assertEquals("tinkers_material_editor:gold_ingot", id.m_94155_());
        // An existing material id and a text with a space and capitals are both refused. Picking
        // an item again clears the previous error, which the empty-error check confirms.
        for (String refused : List.of("tconstruct:iron", "Gold Ingot")) {
            ui.click(100, 77);
            assertEquals("", ui.field("error"));
            ui.set(id, refused);
            ui.click("进入编辑");
            assertEquals("材料 ID 无效或已存在，请更换 ID", ui.field("error"));
        }
        ui.set(id, "tinkers_material_editor:gold");
        ui.click("进入编辑");
        assertEquals("tinkers_material_editor:gold", ui.box("材料 ID").m_94155_());
        ui.click("保存");
        JsonObject saved = ui.saved("tinkers_material_editor:gold");
        // The new material starts with the chosen item as its input ingredient, the item's name as
        // its display name and craftable set to true.
        assertEquals(json("{\"item\":\"minecraft:gold_ingot\"}"), saved.getAsJsonObject("materialInput").get("ingredient"));
        assertEquals("Gold Ingot", saved.getAsJsonObject("appearance").get("name").getAsString());
        assertTrue(saved.getAsJsonObject("definition").get("craftable").getAsBoolean());

        ui.click("新建");
        ui.click(100, 77);
        ui.click("进入编辑");
        assertEquals("tinkers_material_editor:cobblestone", ui.box("材料 ID").m_94155_());
        // Reset on a material that was never saved drops it: it is neither listed nor written,
        // while copper's unsaved typed tier 6 survives the trip.
        ui.click("重置");
        assertEquals(List.of("tconstruct:copper", "tconstruct:iron", "tconstruct:wood", "tinkers_material_editor:gold"),
                ui.listed());
        assertFalse(Files.exists(ui.file("tinkers_material_editor:cobblestone")));
        ui.click(50, 67);
        assertEquals("6", ui.box("材料等级").m_94155_());
    }

    @Test
    void resetRestoresTheSavedStateAndRemoveOverrideTheGameData() throws Exception {
        Ui ui = new Ui(dir);
        EditBox tier = ui.box("材料等级");
        ui.set(tier, "4");
        ui.click("保存");
        ui.set(tier, "9");
        ui.set(ui.box("显示名称"), "Bronze");
        ui.click("重置");
        assertEquals("4", tier.m_94155_());
        assertEquals("", ui.box("显示名称").m_94155_());
        assertEquals(4, tier(ui.data(DEFINITION)));
        ui.click("删除覆盖");
        assertFalse(Files.exists(ui.file("tconstruct:copper")));
        assertEquals("1", tier.m_94155_());
        assertEquals(1, tier(ui.data(DEFINITION)));
    }

    @Test
    void searchFiltersTheMaterialList() throws Exception {
        Ui ui = new Ui(dir);
        ui.set(ui.box("显示名称"), "Bronze");
        EditBox search = ui.box("搜索材料");
        // The search ignores case. When one material matches, the editor switches to it, as the id
        // box shows before the list is read.
        ui.set(search, "IRO");
        assertEquals("tconstruct:iron", ui.box("材料 ID").m_94155_());
        assertEquals(List.of("tconstruct:iron"), ui.listed());
        // Matching also uses the typed display name, even though it has not been saved yet.
        ui.set(search, "bronze");
        assertEquals(List.of("tconstruct:copper"), ui.listed());
        ui.set(search, "");
        assertEquals(MATERIALS, ui.listed());
        ui.click(50, 67);
        ui.set(ui.box("材料等级"), "6");
        ui.set(search, "wood"); // hides copper, whose typed tier stays
        // Filtering a material out and back in keeps its unsaved edits.
        ui.set(search, "");
        ui.click(50, 67);
        assertEquals("6", ui.box("材料等级").m_94155_());
    }

    @Test
    void aBrokenConfigIsNeverWrittenOverAndThePackKeepsItsLastGoodSnapshot() throws Exception {
        // The game starts with copper's tier overridden to 7, which the data shows at once.
        Ui ui = new Ui(dir, "tconstruct:copper", "{\"id\":\"tconstruct:copper\",\"definition\":{\"tier\":7}}");
        assertEquals(7, tier(ui.data(DEFINITION)));
        // A file holding an array makes load fail for the whole config.
        ui.write("tconstruct:broken", "[]");
        ui.click("新建");
        ui.click("取消"); // the editor reads the config again
        ui.set(ui.box("材料等级"), "8");
        ui.click("保存");
        // While any file is broken, saving is refused with a status that starts "配置损坏". Deleting
        // the override is refused as well, so copper's file keeps tier 7.
        assertTrue(ui.field("status").toString().startsWith("配置损坏"));
        ui.click("删除覆盖");
        assertEquals(7, tier(ui.saved("tconstruct:copper").getAsJsonObject("definition")));
        ui.click("新建");
        ui.click(100, 77);
        ui.click("进入编辑");
        // Creating a material is refused too, so the new-material screen stays open, and the data
        // keeps the last good tier 7.
        assertInstanceOf(NewMaterialScreen.class, ui.screen());
        assertEquals(7, tier(ui.data(DEFINITION)));
        Files.delete(ui.file("tconstruct:broken"));
        ui.write("tconstruct:copper", "{\"id\":\"tconstruct:copper\",\"definition\":{\"tier\":9}}");
        // Once the broken file is gone and copper's file changes, the data shows tier 9 without
        // any action in the editor.
        assertEquals(9, tier(ui.data(DEFINITION)));
    }
}
