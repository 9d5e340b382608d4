/*
 * Tests that EditorConfigStore saves each material override to its own JSON file under
 * config/tinkers_material_editor/materials, loads the whole folder back into one EditorConfig and
 * removes a material's file on delete. A single unreadable or wrongly shaped file must make the
 * whole load fail. Before each test, the FMLPaths game directory is pointed at a new JUnit
 * temporary folder, so every store call reads and writes there.
 */
package org.hp.tinkers_material_editor.config;

import static org.hp.tinkers_material_editor.config.MaterialRulesTest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The overrides folder: one file a material, read back whole or not at all. */
class EditorConfigStoreTest {
  @TempDir
  Path game;

  @BeforeEach
  void useTempGame() {
    // This runs before each test, so the store's config folder lies inside that test's own
    // temporary directory and no files carry over from one test to the next.
    FMLPaths.setGameDir(game);
  }

  private Path materials() {
    // This mirrors the folder the store writes to, so the test can read saved files and plant bad
    // ones directly.
    return game.resolve("config").resolve("tinkers_material_editor").resolve("materials");
  }

  @Test
  void savedMaterialsLoadBackFromTheirOwnFilesUntilDeleted() throws IOException {
    assertTrue(EditorConfigStore.load().getMaterials().isEmpty(), "missing folder gives an empty config");
    MaterialOverride iron = new MaterialOverride(json("{'craftable':true}"),
        json("{'stats':{'tconstruct:head':{'durability':250}}}"), json("{'default':[]}"));
    // Gson's default HTML-safe output would escape the <, & and = in this name, and the text check
    // further down rules that out.
    iron.setAppearance(json("{'name':'<Iron> & =Steel'}"));
    iron.setMaterialInput(json("{'ingredient':{'tag':'forge:ingots/iron'},'needed':1,'value':1}"));
    EditorConfigStore.saveMaterial("tconstruct:metal/iron", iron);
    // An override with no parts set still gets its own file and still loads back under its id.
    EditorConfigStore.saveMaterial("other:wood", new MaterialOverride());

    // Each part sits under its own key beside the id, and the stats object is stored as given,
    // which is why the key stats appears inside stats.
    JsonObject expected = json("{'id':'tconstruct:metal/iron','definition':{'craftable':true},"
        + "'stats':{'stats':{'tconstruct:head':{'durability':250}}},'traits':{'default':[]},"
        + "'appearance':{'name':'<Iron> & =Steel'},"
        + "'materialInput':{'ingredient':{'tag':'forge:ingots/iron'},'needed':1,'value':1}}");
    assertEquals(expected, EditorConfigStore.toJson("tconstruct:metal/iron", iron));
    // The namespace becomes a folder and the path becomes subfolders, so tconstruct:metal/iron is
    // saved as tconstruct/metal/iron.json.
    String text = Files.readString(materials().resolve("tconstruct/metal/iron.json"));
    assertEquals(expected, JsonParser.parseString(text));
    // Pretty printed and not HTML escaped: the preview shows these lines as they are.
    assertTrue(text.contains("\n") && text.contains("<Iron> & =Steel"), text);

    EditorConfig loaded = EditorConfigStore.load();
    assertEquals(Set.of("other:wood", "tconstruct:metal/iron"), loaded.getMaterials().keySet());
    // A full round trip: the loaded override must serialise to exactly the JSON that was saved.
    assertEquals(expected, EditorConfigStore.toJson("tconstruct:metal/iron", loaded.getMaterial("tconstruct:metal/iron")));

    EditorConfigStore.deleteMaterial("tconstruct:metal/iron");
    assertFalse(Files.exists(materials().resolve("tconstruct/metal/iron.json")));
    assertEquals(Set.of("other:wood"), EditorConfigStore.load().getMaterials().keySet());
  }

  @Test
  void loadFailsWholeWhenAnyFileIsNotAMaterialObject() throws IOException {
    EditorConfigStore.saveMaterial("tconstruct:iron", new MaterialOverride());
    Path bad = materials().resolve("tconstruct").resolve("bad.json");
    // The three bad contents are a top-level array, truncated JSON, and an object whose stats
    // value is an array instead of an object.
    for (String content : List.of("[]", "{\"id\":", "{\"id\":\"tconstruct:bad\",\"stats\":[]}")) {
      Files.writeString(bad, content);
      // The valid iron file next to the bad one does not help; the whole load must throw for each
      // bad content.
      Exception thrown = assertThrows(Exception.class, EditorConfigStore::load, content);
      // The test accepts either an I/O failure or a Gson parse failure, so it does not fix which
      // of the two the store reports.
      assertTrue(thrown instanceof IOException || thrown instanceof JsonParseException, thrown::toString);
    }
  }
}
