/*
 * Holds a material's five JSON parts. A null given to the constructor or to any setter becomes an
 * empty object, so the getters never return null. definition, stats and traits come from the
 * constructor, while appearance and materialInput start empty until their setters are called.
 */
package org.hp.tinkers_material_editor.config;

import com.google.gson.JsonObject;

/**
 * One material's edits. Every part is copied on the way in and on the way out, so callers may
 * change what they get or pass without touching the stored objects.
 */
public final class MaterialOverride {
  private JsonObject definition;
  private JsonObject stats;
  private JsonObject traits;
  private JsonObject appearance = new JsonObject();
  private JsonObject materialInput = new JsonObject();

  public MaterialOverride() {
    this(null, null, null);
  }

  public MaterialOverride(JsonObject definition, JsonObject stats, JsonObject traits) {
    this.definition = copy(definition);
    this.stats = copy(stats);
    this.traits = copy(traits);
  }

  public JsonObject getDefinition() {
    return copy(definition);
  }

  public void setDefinition(JsonObject definition) {
    this.definition = copy(definition);
  }

  public JsonObject getStats() {
    return copy(stats);
  }

  public void setStats(JsonObject stats) {
    this.stats = copy(stats);
  }

  public JsonObject getTraits() {
    return copy(traits);
  }

  public void setTraits(JsonObject traits) {
    this.traits = copy(traits);
  }

  public JsonObject getAppearance() {
    return copy(appearance);
  }

  public void setAppearance(JsonObject appearance) {
    this.appearance = copy(appearance);
  }

  public JsonObject getMaterialInput() {
    return copy(materialInput);
  }

  public void setMaterialInput(JsonObject materialInput) {
    this.materialInput = copy(materialInput);
  }

  private static JsonObject copy(JsonObject json) {
    // deepCopy also copies nested objects and arrays, so a change to a child of a returned object
    // stays out of the stored one.
    return json == null ? new JsonObject() : json.deepCopy();
  }
}
