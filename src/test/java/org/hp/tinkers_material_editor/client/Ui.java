package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Boots the game stand-in as the launcher does, headless, and acts on its current screen as a user. */
final class Ui {
    final Path dir;
    final Minecraft mc;

    /** Writes the given material files (id, json, id, json, ...) into the game folder, then boots. */
    Ui(Path dir, String... files) throws Exception {
        this.dir = dir;
        for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
        mc = Main.boot(dir, "en_us");
    }

    Screen screen() {
        return mc.screen();
    }

    /** The n-th widget of the screen whose message reads label. */
    AbstractWidget w(String label, int n) {
        return screen().m_6702_().stream().filter(w -> w.m_6035_().getString().equals(label)).skip(n)
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label + " #" + n));
    }

    EditBox box(String label, int n) {
        return (EditBox) w(label, n);
    }

    EditBox box(String label) {
        return box(label, 0);
    }

    /** Draws a frame, as the window does between inputs. */
    BufferedImage frame() {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        screen().m_88315_(new GuiGraphics(image.createGraphics(), 640, 480), 0, 0, 0);
        return image;
    }

    void click(double x, double y) {
        frame();
        screen().m_6375_(x, y, 0);
    }

    /** Wheels the editor until the widget's row lies inside the panel, then clicks its centre. */
    void click(AbstractWidget w) {
        for (int i = 0; i < 60 && screen() instanceof MaterialEditorScreen && w.m_252907_() < 60; i++) {
            screen().m_6050_(300, 200, 1);
        }
        for (int i = 0; i < 60 && screen() instanceof MaterialEditorScreen && w.m_252907_() + 20 > 434; i++) {
            screen().m_6050_(300, 200, -1);
        }
        click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
    }

    void click(String label) {
        click(w(label, 0));
    }

    void type(String text) {
        text.chars().forEach(c -> screen().m_5534_((char) c, 0));
    }

    void key(int key) {
        screen().m_7933_(key, 0, 0);
    }

    /** Clicks the box, empties it with End and Backspace, types the text and clicks an empty corner. */
    void set(EditBox box, String text) {
        click(box);
        key(269);
        for (int i = box.m_94155_().length(); i >= 0; i--) key(259);
        type(text);
        click(2, 2);
    }

    /** Opens the box's dropdown, finds the drawn list and clicks its row-th option. */
    void pick(EditBox box, int row) {
        click(box);
        BufferedImage image = frame();
        for (int y = 0; y < 479; y++) {
            for (int x = 0; x < 639; x++) {
                if (image.getRGB(x, y) == 0xFFFFC857 && image.getRGB(x + 1, y + 1) == 0xFF111923) {
                    click(x + 10, y + 10 + row * 18);
                    return;
                }
            }
        }
        throw new AssertionError("no dropdown list drawn");
    }

    /** The material ids of the list, read by clicking its rows one by one. */
    List<String> listed() {
        List<String> ids = new ArrayList<>();
        for (int row = 0; row < 14; row++) {
            click(50, 67 + 18 * row);
            String id = box("材料 ID").m_94155_();
            if (ids.contains(id)) break;
            ids.add(id);
        }
        return ids;
    }

    Object field(String name) throws Exception {
        Field field = screen().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen());
    }

    Path file(String id) {
        return dir.resolve("config/tinkers_material_editor/materials/" + id.replace(':', '/') + ".json");
    }

    JsonObject saved(String id) throws Exception {
        return JsonParser.parseString(Files.readString(file(id))).getAsJsonObject();
    }

    void write(String id, String json) throws Exception {
        Files.createDirectories(file(id).getParent());
        Files.writeString(file(id), json);
    }

    /** A server-data file as the game reads it, the mod's data pack on top. */
    JsonObject data(String location) throws Exception {
        return read(mc.m_91092_().m_177941_(), location);
    }

    /** A client resource as the game reads it, the mod's resource pack on top. */
    JsonObject assets(String location) throws Exception {
        return read(mc.m_91098_(), location);
    }

    private static JsonObject read(ResourceManager manager, String location) throws Exception {
        try (var reader = manager.m_213713_(ResourceLocation.m_135820_(location)).orElseThrow().m_215508_()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
