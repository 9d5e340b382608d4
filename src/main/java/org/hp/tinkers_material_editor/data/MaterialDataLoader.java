/*
 * Loads a material's three JSON files from a ResourceManager and wraps them in a MaterialOverride.
 * read builds one location per kind, and load requires only the definition to be present.
 */
package org.hp.tinkers_material_editor.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.hp.tinkers_material_editor.config.MaterialOverride;

/** Reads a material's definition, stats and traits from the loaded server data. */
public final class MaterialDataLoader {
  private MaterialDataLoader() {
  }

  public static MaterialOverride load(ResourceManager manager, ResourceLocation id) throws IOException {
    JsonObject definition = read(manager, id, "definition");
    if (definition == null) throw new IOException("Material definition not found: " + id);
    JsonObject stats = read(manager, id, "stats");
    JsonObject traits = read(manager, id, "traits");
    // Missing stats or traits become {} in MaterialOverride.
    return new MaterialOverride(definition, stats, traits);
  }

  /** Returns null when the file is missing. */
  private static JsonObject read(ResourceManager manager, ResourceLocation id, String kind) throws IOException {
    // Locations follow the layout the tests read, e.g.
    // tconstruct:tinkering/materials/definition/copper.json for copper's definition.
    Optional<Resource> resource = manager.m_213713_(ResourceLocation.fromNamespaceAndPath(
        id.m_135827_(), "tinkering/materials/" + kind + "/" + id.m_135815_() + ".json"));
    if (resource.isEmpty()) return null;
    try (BufferedReader reader = resource.get().m_215508_()) {
      // getAsJsonObject throws IllegalStateException when the file holds something other than an
      // object; load passes that on rather than turning it into an IOException.
      return JsonParser.parseReader(reader).getAsJsonObject();
    }
  }
}
