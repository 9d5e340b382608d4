/*
 * Builds the JSON of a "tconstruct:material" recipe from the editor's materialInput object. The
 * recipe holds an ingredient keyed by item or tag, the needed and value amounts, and the material
 * id. EditorValidator calls create only to catch its IllegalArgumentException, whose message is
 * shown to the user.
 */
package org.hp.tinkers_material_editor.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.minecraft.resources.ResourceLocation;

/** Turns a material's input into a Tinkers' material recipe. */
public final class MaterialInputRecipe {
  private MaterialInputRecipe() {
  }

  /** Returns null for an empty input; throws IllegalArgumentException for an incomplete one. */
  public static JsonObject create(String materialId, JsonObject input) {
    if (input.size() == 0) return null;
    JsonObject ingredient = input.get("ingredient") instanceof JsonObject object ? object : new JsonObject();
    // When both keys are present, "tag" wins. Otherwise "item" is read, so an ingredient with
    // neither key throws below.
    String key = ingredient.has("tag") ? "tag" : "item";
    ResourceLocation id = ingredient.get(key) instanceof JsonPrimitive value ? ResourceLocation.m_135820_(value.getAsString()) : null;
    if (id == null) throw new IllegalArgumentException("材料输入需要有效的物品或标签 ID");
    JsonObject result = new JsonObject();
    result.addProperty("type", "tconstruct:material");
    JsonObject resultIngredient = new JsonObject();
    resultIngredient.addProperty(key, id.toString());
    result.add("ingredient", resultIngredient);
    result.addProperty("needed", amount(input, "needed"));
    result.addProperty("value", amount(input, "value"));
    result.addProperty("material", materialId);
    return result;
  }

  private static int amount(JsonObject input, String key) {
    if (input.get(key) instanceof JsonPrimitive value) {
      try {
        // For example "2" gives 2; "1.5" makes intValueExact throw ArithmeticException; "0"
        // converts but fails the bound. Both failures end in the same message below.
        int amount = value.getAsBigDecimal().intValueExact();
        if (amount >= 1) return amount;
      } catch (NumberFormatException | ArithmeticException ignored) {
      }
    }
    throw new IllegalArgumentException("材料输入的 " + key + " 必须是大于等于 1 的整数");
  }
}
