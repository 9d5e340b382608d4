/*
 * Collects ValidationIssue entries for one override without throwing. The id must parse back to
 * the same text, the material input must build into a recipe, and each stat type key and trait
 * name found in stats and traits is checked. Parts with an unexpected shape, such as a non-object
 * "stats" or a non-array trait list, are skipped rather than reported.
 */
package org.hp.tinkers_material_editor.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.hp.tinkers_material_editor.config.ValidationIssue.Severity;

import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;

/** Checks an override before it is saved. Only ERROR issues block the save. */
public final class EditorValidator {
  private EditorValidator() {
  }

  public static List<ValidationIssue> validateMaterial(String id, MaterialOverride override) {
    List<ValidationIssue> issues = new ArrayList<>();
    ResourceLocation parsed = ResourceLocation.m_135820_(id);
    // Comparing the parsed text with the input also rejects an id that parses into a different
    // text, so the stored id and the file it maps to agree.
    if (parsed == null || !parsed.toString().equals(id)) {
      issues.add(new ValidationIssue(Severity.ERROR, "id", "不是有效的资源 ID: " + id));
    }
    try {
      // The built recipe is thrown away; only the exception's message is kept. An empty input
      // passes because create returns null for it.
      MaterialInputRecipe.create(id, override.getMaterialInput());
    } catch (IllegalArgumentException exception) {
      issues.add(new ValidationIssue(Severity.ERROR, "materialInput", exception.getMessage()));
    }
    // getStats and getTraits return copies, so these reads cannot change the override.
    if (override.getStats().get("stats") instanceof JsonObject stats) {
      for (String key : stats.keySet()) checkStatType(issues, "stats.stats", key);
    }
    JsonObject traits = override.getTraits();
    checkTraits(issues, "traits.default", traits.get("default"));
    if (traits.get("perStat") instanceof JsonObject perStat) {
      for (Map.Entry<String, JsonElement> group : perStat.entrySet()) {
        checkStatType(issues, "traits.perStat", group.getKey());
        checkTraits(issues, "traits.perStat." + group.getKey(), group.getValue());
      }
    }
    return issues;
  }

  /** A stat type id must parse; one the running registry does not know is only a warning. */
  private static void checkStatType(List<ValidationIssue> issues, String where, String key) {
    if (ResourceLocation.m_135820_(key) == null) {
      issues.add(new ValidationIssue(Severity.ERROR, where, "属性类型不是有效的资源 ID: " + key));
    } else if (MaterialRegistry.getInstance().getStatType(MaterialStatsId.tryParse(key)) == null) {
      issues.add(new ValidationIssue(Severity.WARNING, where, "未知的属性类型: " + key));
    }
  }

  private static void checkTraits(List<ValidationIssue> issues, String where, JsonElement traits) {
    if (traits == null || !traits.isJsonArray()) return;
    for (JsonElement trait : traits.getAsJsonArray()) {
      // Entries that are not objects are skipped. An object whose "name" is missing or not a
      // primitive is checked with an empty name.
      if (!(trait instanceof JsonObject object)) continue;
      String name = object.get("name") instanceof JsonPrimitive value ? value.getAsString() : "";
      if (ResourceLocation.m_135820_(name) == null) {
        issues.add(new ValidationIssue(Severity.ERROR, where, "词条名称不是有效的资源 ID: " + name));
      }
    }
  }
}
