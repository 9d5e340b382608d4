/*
 * Serves pack content that is generated in memory from the editor config rather than read from
 * pack files. readResources turns the loaded EditorConfig into a map from resource location to
 * JSON bytes. Server data gets definition, stats, traits and material-input recipe files for each
 * material, while client resources get render JSON and lang entries. Every lookup, listing and
 * namespace query first calls refreshIfChanged, which rebuilds the map when a stamp hashed over
 * the config directory's JSON files differs. Queries for the other pack type return nothing.
 */
package org.hp.tinkers_material_editor.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.hp.tinkers_material_editor.config.EditorConfig;
import org.hp.tinkers_material_editor.config.EditorConfigStore;
import org.hp.tinkers_material_editor.config.MaterialInputRecipe;
import org.hp.tinkers_material_editor.config.MaterialOverride;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one pack type. Its map is replaced as a whole and never modified after
 * assignment, so a reader that fetched it sees a consistent snapshot.
 */
public final class ConfigPackResources extends AbstractPackResources {
  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigPackResources.class);
  private static final byte[] PACK_METADATA =
      "{\"pack\":{\"pack_format\":15,\"description\":\"Tinkers Material Editor overrides\"}}"
          .getBytes(StandardCharsets.UTF_8);

  private final Path configDirectory;
  private final PackType type;
  /**
   * This field is volatile so that a map swapped in under the lock in refreshIfChanged is visible
   * to readers that do not lock.
   */
  private volatile Map<ResourceLocation, byte[]> resources;
  /**
   * configStamp also returns Long.MIN_VALUE for a missing or unreadable directory, so while in
   * that state the stamps match and no reload happens.
   */
  private volatile long loadedStamp = Long.MIN_VALUE;

  public ConfigPackResources(String packId) {
    this(packId, PackType.SERVER_DATA);
  }

  public ConfigPackResources(String packId, PackType type) {
    super(packId, true);
    this.type = type;
    this.configDirectory = EditorConfigStore.getConfigDirectory();
    Map<ResourceLocation, byte[]> loaded = readResources();
    // A failed read leaves the pack present but empty until a later refresh succeeds.
    this.resources = loaded == null ? Map.of() : loaded;
    this.loadedStamp = configStamp();
  }

  @Override
  public IoSupplier<InputStream> m_8017_(String... elements) {
    // Only a request for exactly the single name pack.mcmeta is answered, with the fixed metadata
    // bytes; anything else yields null.
    if (elements.length == 1 && "pack.mcmeta".equals(elements[0])) {
      return () -> new ByteArrayInputStream(PACK_METADATA);
    }
    return null;
  }

  @Override
  public IoSupplier<InputStream> m_214146_(PackType packType, ResourceLocation location) {
    // Requests for the other type return before any refresh, so they never trigger a reload.
    if (packType != this.type) return null;
    refreshIfChanged();
    byte[] bytes = resources.get(location);
    // The supplier opens a new stream over the same array on each call, so it can be opened
    // repeatedly.
    return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
  }

  @Override
  public void m_8031_(PackType packType, String namespace, String path, PackResources.ResourceOutput resourceOutput) {
    if (packType != this.type) return;
    refreshIfChanged();
    for (Map.Entry<ResourceLocation, byte[]> entry : resources.entrySet()) {
      ResourceLocation location = entry.getKey();
      // Entries are matched by exact namespace plus a plain string prefix on the path. For
      // example, the path tinkering/materials matches tinkering/materials/stats/copper.json.
      if (!location.m_135827_().equals(namespace) || !location.m_135815_().startsWith(path)) continue;
      byte[] bytes = entry.getValue();
      resourceOutput.accept(location, () -> new ByteArrayInputStream(bytes));
    }
  }

  @Override
  public Set<String> m_5698_(PackType packType) {
    if (packType != this.type) return Set.of();
    refreshIfChanged();
    // The set is built from the current map only, so an empty config or a failed first load yields
    // an empty set.
    Set<String> namespaces = new HashSet<>();
    for (ResourceLocation location : resources.keySet()) {
      namespaces.add(location.m_135827_());
    }
    return namespaces;
  }

  @Override
  public void close() {
  }

  private Map<ResourceLocation, byte[]> readResources() {
    Map<ResourceLocation, byte[]> generated = new HashMap<>();
    try {
      EditorConfig config = EditorConfigStore.load();

      for (Map.Entry<String, MaterialOverride> entry : config.getMaterials().entrySet()) {
        ResourceLocation materialId = ResourceLocation.m_135820_(entry.getKey());
        // A null id skips only this entry with a warning, not the whole load.
        if (materialId == null) {
          LOGGER.warn("Skipping invalid material id in editor config: {}", entry.getKey());
          continue;
        }

        MaterialOverride override = entry.getValue();
        // Client instances emit only files derived from the appearance and reach the continue at
        // the end of this branch, so none of the data files are written.
        if (type == PackType.CLIENT_RESOURCES) {
          JsonObject appearance = override.getAppearance();
          // The render object is written as it is; for example, example:copper goes to
          // example:tinkering/materials/copper.json.
          if (appearance.has("render") && appearance.get("render").isJsonObject()) {
            ResourceLocation resource = ResourceLocation.fromNamespaceAndPath(materialId.m_135827_(),
                "tinkering/materials/" + materialId.m_135815_() + ".json");
            generated.put(resource, EditorConfigStore.GSON.toJson(appearance.get("render")).getBytes(StandardCharsets.UTF_8));
          }
          if (appearance.has("name") && !appearance.get("name").getAsString().isBlank()) {
            // The same name text is written into both language files.
            for (String language : new String[]{"en_us", "zh_cn"}) {
              ResourceLocation resource = ResourceLocation.fromNamespaceAndPath(materialId.m_135827_(),
                  "lang/" + language + ".json");
              // Materials in one namespace share one lang file, so an existing one is parsed back
              // and extended instead of overwritten. For a:x/y the key becomes material.a.x.y.
              JsonObject lang = generated.containsKey(resource)
                  ? JsonParser.parseString(new String(generated.get(resource), StandardCharsets.UTF_8)).getAsJsonObject()
                  : new JsonObject();
              lang.addProperty("material." + materialId.m_135827_() + "." + materialId.m_135815_().replace('/', '.'),
                  appearance.get("name").getAsString());
              generated.put(resource, EditorConfigStore.GSON.toJson(lang).getBytes(StandardCharsets.UTF_8));
            }
          }
          continue;
        }

        add(generated, materialId, "definition", override.getDefinition());
        add(generated, materialId, "stats", override.getStats());
        add(generated, materialId, "traits", override.getTraits());
        // A bad material input drops only the recipe; the material's three data files were already
        // added.
        try {
          JsonObject recipe = MaterialInputRecipe.create(entry.getKey(), override.getMaterialInput());
          if (recipe != null) {
            ResourceLocation resource = ResourceLocation.fromNamespaceAndPath(
                materialId.m_135827_(),
                "recipes/material_editor/inputs/" + materialId.m_135815_() + ".json");
            generated.put(resource, EditorConfigStore.GSON.toJson(recipe).getBytes(StandardCharsets.UTF_8));
            LOGGER.debug("Generated material input recipe: material={}, resource={}", materialId, resource);
          }
        } catch (RuntimeException e) {
          LOGGER.error("Skipping invalid material input recipe: material={}", materialId, e);
        }
      }
      return generated;
    } catch (Exception e) {
      LOGGER.error("Failed to load Tinkers Material Editor config pack", e);
      return null;
    }
  }

  private void refreshIfChanged() {
    long currentStamp = configStamp();
    // This unlocked fast path handles the common case where nothing has changed.
    if (currentStamp == loadedStamp) return;
    synchronized (this) {
      // The recheck under the lock stops a thread that waited while another thread reloaded the
      // same stamp from reading the config a second time.
      if (currentStamp == loadedStamp) return;
      Map<ResourceLocation, byte[]> next = readResources();
      // A failed read keeps the old map, but the stamp is still recorded, so a broken config is
      // not reread on every query and is only retried after the files change again.
      if (next != null) {
        this.resources = next;
      }
      this.loadedStamp = currentStamp;
    }
  }

  // Combined hash of the path, modification time and size of every JSON file in the config directory.
  private long configStamp() {
    try {
      if (!Files.isDirectory(configDirectory)) return Long.MIN_VALUE;
      long stamp = 1;
      try (Stream<Path> files = Files.walk(configDirectory)) {
        // Sorting makes the result independent of walk order, and only regular files ending in
        // .json count, so edits to other files never cause a reload.
        for (Path file : files.filter(path -> Files.isRegularFile(path) && path.toString().endsWith(".json")).sorted().toList()) {
          // With one file the stamp is ((1*31 + pathHash)*31 + modifiedMillis)*31 + size, so
          // touching, resizing, adding or removing a file changes it, barring collisions.
          stamp = stamp * 31 + file.toString().hashCode();
          stamp = stamp * 31 + Files.getLastModifiedTime(file).toMillis();
          stamp = stamp * 31 + Files.size(file);
        }
      }
      // An existing directory with no JSON files yields 1, which differs from the
      // missing-directory value.
      return stamp;
    } catch (IOException e) {
      LOGGER.warn("Failed to read Tinkers Material Editor config timestamp", e);
      return Long.MIN_VALUE;
    }
  }

  /**
   * The path follows the form <namespace>:tinkering/materials/<kind>/<path>.json, and a later put
   * to the same location replaces the earlier bytes.
   */
  private static void add(Map<ResourceLocation, byte[]> resources, ResourceLocation materialId, String kind, JsonObject json) {
    ResourceLocation resource = ResourceLocation.fromNamespaceAndPath(
        materialId.m_135827_(),
        "tinkering/materials/" + kind + "/" + materialId.m_135815_() + ".json");
    resources.put(resource, EditorConfigStore.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
  }
}
