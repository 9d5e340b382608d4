/*
 * Saves each MaterialOverride as one JSON object per material under the mod's config folder, and
 * rebuilds an EditorConfig from every such file. toJson places the five parts beside an "id"
 * field, and saveMaterial writes that object with GSON. load reads the files back through part, so
 * the id stored inside a file, not the file's path, keys the loaded override. file maps an id to
 * the path that saveMaterial writes and deleteMaterial removes.
 */
package org.hp.tinkers_material_editor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/** Reads and writes the overrides, one file per material at {@code <namespace>/<path>.json}. */
public final class EditorConfigStore {
  /**
   * Pretty printed, as the preview splits the text into lines; no HTML escaping, so '<', '=' stay
   * readable; nulls kept, as a render's "texture": null means the tinted fallback look.
   */
  public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();

  private EditorConfigStore() {
  }

  public static Path getConfigDirectory() {
    // Every save, delete and load resolves its paths from this folder, which sits inside Forge's
    // config directory.
    return FMLPaths.CONFIGDIR.get().resolve("tinkers_material_editor").resolve("materials");
  }

  public static JsonObject toJson(String id, MaterialOverride override) {
    JsonObject json = new JsonObject();
    json.addProperty("id", id);
    // The getters return copies, so adding them to this tree shares no objects with the override.
    json.add("definition", override.getDefinition());
    json.add("stats", override.getStats());
    json.add("traits", override.getTraits());
    json.add("appearance", override.getAppearance());
    json.add("materialInput", override.getMaterialInput());
    return json;
  }

  /** A missing folder gives an empty config; any file that is not a material object fails the whole load. */
  public static EditorConfig load() throws IOException {
    EditorConfig config = new EditorConfig();
    Path directory = getConfigDirectory();
    if (!Files.isDirectory(directory)) return config;
    List<Path> files;
    try (Stream<Path> walk = Files.walk(directory)) {
      // Sorting fixes the read order: when two files carry the same "id", putMaterial lets the
      // later path replace the earlier one.
      files = walk.filter(path -> Files.isRegularFile(path) && path.toString().endsWith(".json")).sorted().toList();
    }
    for (Path file : files) {
      JsonElement element;
      try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
        element = JsonParser.parseReader(reader);
      }
      // A top-level array or primitive has no id here, so the check below rejects it with the same
      // message as a missing or non-primitive id.
      JsonElement id = element.isJsonObject() ? element.getAsJsonObject().get("id") : null;
      if (id == null || !id.isJsonPrimitive()) throw new IOException("Not a material object with an \"id\": " + file);
      JsonObject json = element.getAsJsonObject();
      MaterialOverride override = new MaterialOverride(
          part(json, "definition", file), part(json, "stats", file), part(json, "traits", file));
      // The constructor takes only three parts, so appearance and materialInput are set
      // afterwards; a missing one becomes {} like the others.
      override.setAppearance(part(json, "appearance", file));
      override.setMaterialInput(part(json, "materialInput", file));
      config.putMaterial(id.getAsString(), override);
    }
    return config;
  }

  public static void saveMaterial(String id, MaterialOverride override) throws IOException {
    Path file = file(id);
    // A material in a new namespace has no folder yet; createDirectories builds it and does
    // nothing when it already exists.
    Files.createDirectories(file.getParent());
    Files.writeString(file, GSON.toJson(toJson(id, override)), StandardCharsets.UTF_8);
  }

  public static void deleteMaterial(String id) throws IOException {
    Files.deleteIfExists(file(id));
  }

  /** A missing part reads as {}, like a null part given to MaterialOverride. */
  private static JsonObject part(JsonObject json, String key, Path file) throws IOException {
    JsonElement part = json.get(key);
    if (part != null && !part.isJsonObject()) throw new IOException("\"" + key + "\" is not an object: " + file);
    return part == null ? null : part.getAsJsonObject();
  }

  private static Path file(String id) throws IOException {
    // An id that does not parse throws before any path is built, so saveMaterial and
    // deleteMaterial never create or delete a file for it.
    ResourceLocation location = ResourceLocation.m_135820_(id);
    if (location == null) throw new IOException("Invalid material id: " + id);
    return getConfigDirectory().resolve(location.m_135827_()).resolve(location.m_135815_() + ".json");
  }
}
