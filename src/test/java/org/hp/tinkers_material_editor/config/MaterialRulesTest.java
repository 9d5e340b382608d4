/*
 * Tests EditorValidator.validateMaterial and MaterialInputRecipe.create using small JSON snippets
 * written with single quotes. The helper validate builds an override with a fixed definition and
 * the given stats, traits and material input, so each case changes one part and expects exactly
 * one issue that quotes the bad value. Unknown stat types must only produce warnings. An empty
 * input must give no recipe, and an item or tag input must become a tconstruct:material recipe
 * with the material id added.
 */
package org.hp.tinkers_material_editor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.hp.tinkers_material_editor.config.ValidationIssue.Severity;
import org.junit.jupiter.api.Test;

/** The rules a save and the generated pack rest on: the validator and the material input recipe. */
class MaterialRulesTest {
  private static final String ID = "tconstruct:iron";
  /**
   * A valid stats block; the binding entry is empty, and the first assertion shows that a stat
   * type with no values still passes.
   */
  private static final String STATS = "{'stats':{'tconstruct:head':{'durability':10},'tconstruct:binding':{}}}";
  /**
   * Traits appear in both places the validator checks: the default list and a per-stat list keyed
   * by stat type.
   */
  private static final String TRAITS = "{'default':[{'name':'tconstruct:magnetic','level':1}],"
      + "'perStat':{'tconstruct:handle':[{'name':'tconstruct:sharp','level':1}]}}";
  /**
   * The values needed 2 and value 3 reappear unchanged in the expected recipe.
   */
  private static final String INPUT = "{'ingredient':{'item':'minecraft:iron_ingot'},'needed':2,'value':3}";

  @Test
  void validatorPassesAGoodOverrideAndFlagsEachBadPartAsOneError() {
    assertEquals(List.of(), validate(ID, STATS, TRAITS, INPUT));
    // The id must print back unchanged: "iron" parses (as minecraft:iron) but does not.
    assertOneIssue(Severity.ERROR, "iron", validate("iron", STATS, TRAITS, INPUT));
    // A space and capital letters are not allowed in a resource id, so this id fails to parse at
    // all.
    assertOneIssue(Severity.ERROR, "Iron Ore", validate("Iron Ore", STATS, TRAITS, INPUT));
    // Stat keys, per-stat group keys and trait names in both lists are each checked as ids, one
    // case apiece below.
    assertOneIssue(Severity.ERROR, "Head!", validate(ID, "{'stats':{'Head!':{}}}", TRAITS, INPUT));
    assertOneIssue(Severity.ERROR, "Bad Group", validate(ID, STATS, "{'perStat':{'Bad Group':[]}}", INPUT));
    assertOneIssue(Severity.ERROR, "Sharp Edge", validate(ID, STATS, "{'default':[{'name':'Sharp Edge'}]}", INPUT));
    assertOneIssue(Severity.ERROR, "Deep Cut",
        validate(ID, STATS, "{'perStat':{'tconstruct:head':[{'name':'Deep Cut'}]}}", INPUT));
    // A bad material input is shown with the recipe's own message.
    String badInput = "{'ingredient':{'item':'minecraft:iron_ingot'},'needed':'1.5','value':1}";
    // The message is taken from create itself, so the check below ties the validator's issue text
    // to the recipe's own error.
    String message = assertThrows(IllegalArgumentException.class,
        () -> MaterialInputRecipe.create(ID, json(badInput))).getMessage();
    assertOneIssue(Severity.ERROR, message, validate(ID, STATS, TRAITS, badInput));
  }

  @Test
  void unknownStatTypeIsOnlyAWarningSoItDoesNotBlockTheSave() {
    // tconstruct:wing and tconstruct:tail are valid ids but unknown stat types, so each must give
    // a warning rather than an error.
    List<ValidationIssue> issues = validate(ID, "{'stats':{'tconstruct:wing':{}}}",
        "{'perStat':{'tconstruct:tail':[{'name':'tconstruct:sharp'}]}}", INPUT);
    assertEquals(2, issues.size(), issues::toString);
    for (ValidationIssue issue : issues) assertEquals(Severity.WARNING, issue.getSeverity(), issue::toString);
    // Order is fixed: the issue from stats comes before the one from traits.
    assertTrue(issues.get(0).toString().contains("tconstruct:wing"), issues::toString);
    assertTrue(issues.get(1).toString().contains("tconstruct:tail"), issues::toString);
  }

  @Test
  void recipeIsNullForNoInputAndExactForAnItemOrATag() {
    // An empty input object means the material has no input, so no recipe is produced.
    assertNull(MaterialInputRecipe.create(ID, new JsonObject()));
    // The recipe copies ingredient, needed and value as given and adds the type and the material
    // id.
    assertEquals(json("{'type':'tconstruct:material','ingredient':{'item':'minecraft:iron_ingot'},"
        + "'needed':2,'value':3,'material':'tconstruct:iron'}"), MaterialInputRecipe.create(ID, json(INPUT)));
    assertEquals(json("{'type':'tconstruct:material','ingredient':{'tag':'forge:ingots/iron'},"
        + "'needed':1,'value':4,'material':'tconstruct:iron'}"),
        MaterialInputRecipe.create(ID, json("{'ingredient':{'tag':'forge:ingots/iron'},'needed':1,'value':4}")));
  }

  @Test
  void recipeRejectsAMissingOrInvalidIdAndAmountsThatAreNotWholeNumbersFromOne() {
    // The cases in order: no ingredient, a blank item id, a fractional needed given as a string, a
    // blank value, and a value of zero, which is below the minimum of one.
    for (String input : List.of(
        "{'needed':1,'value':1}",
        "{'ingredient':{'item':''},'needed':1,'value':1}",
        "{'ingredient':{'item':'minecraft:iron_ingot'},'needed':'1.5','value':1}",
        "{'ingredient':{'item':'minecraft:iron_ingot'},'needed':1,'value':''}",
        "{'ingredient':{'tag':'forge:ingots/iron'},'needed':1,'value':0}")) {
      assertThrows(IllegalArgumentException.class, () -> MaterialInputRecipe.create(ID, json(input)), input);
    }
  }

  private static List<ValidationIssue> validate(String id, String stats, String traits, String input) {
    // The definition is always craftable, so only stats, traits and input vary between cases.
    MaterialOverride override = new MaterialOverride(json("{'craftable':true}"), json(stats), json(traits));
    override.setMaterialInput(json(input));
    return EditorValidator.validateMaterial(id, override);
  }

  /**
   * Expects exactly one issue, with the given severity, whose text contains the shown value, so
   * each message has to quote the offending input.
   */
  private static void assertOneIssue(Severity severity, String shown, List<ValidationIssue> issues) {
    assertEquals(1, issues.size(), issues::toString);
    assertEquals(severity, issues.get(0).getSeverity(), issues::toString);
    assertTrue(issues.get(0).toString().contains(shown), issues::toString);
  }

  static JsonObject json(String text) {
    // Single quotes are swapped for double quotes to keep the test strings readable; text that is
    // not a JSON object makes getAsJsonObject throw.
    return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
  }
}
