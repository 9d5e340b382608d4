package org.hp.tinkers_material_editor.client;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

import slimeknights.tconstruct.library.materials.IMaterialRegistry;
import slimeknights.tconstruct.library.materials.MaterialRegistry;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.stats.IMaterialStats;
import slimeknights.tconstruct.library.materials.stats.MaterialStatType;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;

/** Builds discoverable choices from the running registries and UI language. */
final class EditorChoices {
    private EditorChoices() {}

    /** Reads a description from the active language, or a fallback notice when it is missing. */
    static String description(String key) {
        // A missing entry shows a fixed notice instead of the raw key, so untranslated keys never
        // reach the UI.
        return I18n.m_118936_(key) ? I18n.m_118938_(key) : "当前语言资源未提供此项的详细说明。";
    }

    /** Returns the rarity choices, including an unset default. */
    static List<SearchDropdown.Option> rarity() {
        // The empty id comes first and means rarity is left unset. List.of returns an immutable
        // list, so callers must copy it before adding entries.
        return List.of(
                new SearchDropdown.Option("", "默认（不设置）"),
                new SearchDropdown.Option("common", "普通"),
                new SearchDropdown.Option("uncommon", "罕见"),
                new SearchDropdown.Option("rare", "稀有"),
                new SearchDropdown.Option("epic", "史诗")
        );
    }

    /** Lists stat categories, optionally presenting a fallback for a default grouped section. */
    static List<SearchDropdown.Option> stats(boolean includeDefault) {
        List<SearchDropdown.Option> options = new ArrayList<>();

        // The empty-id entry is always first. Its hint depends on includeDefault, because without
        // a default section an empty choice cannot be saved.
        options.add(new SearchDropdown.Option(
                "",
                "默认分组",
                includeDefault
                        ? "词条应用于默认分组。"
                        : "尚未选择部件类型；保存属性前请选择具体类型。"
        ));

        // Ids are sorted as plain strings, so the order is lexical on "namespace:path". Names come
        // from a key such as "stat.tconstruct.head" for "tconstruct:head", falling back as in
        // translated().
        MaterialRegistry.getInstance().getAllStatTypeIds().stream()
                .map(Object::toString)
                .sorted()
                .forEach(id -> options.add(new SearchDropdown.Option(
                        id,
                        translated(
                                id,
                                "stat." + id.replace(':', '.').replace('/', '.')
                        ),
                        includeDefault
                                ? "将词条分配给此属性类型；该分组替代默认分配。"
                                : "此类型标识材料适用的部件属性组。选中后填写该组的属性字段和值。"
                )));

        return options;
    }

    /** Lists registered modifiers with localized names and optional descriptions. */
    static List<SearchDropdown.Option> modifiers() {
        // The order follows loadIds() and is not sorted here. The id "a:b/c" looks up
        // "modifier.a.b.c.description".
        return ModifierSuggestionProvider.loadIds().stream()
                .map(id -> new SearchDropdown.Option(
                        id.toString(),
                        ModifierSuggestionProvider.displayName(id),
                        description("modifier." + id.toString().replace(':', '.').replace('/', '.') + ".description")
                ))
                .toList();
    }

    /** Lists the registered mining tiers in their sorted order. */
    static List<SearchDropdown.Option> miningTiers() {
        // This keeps the registry's tier order rather than sorting by name. Tiers without a
        // registered name are dropped.
        return TierSortingRegistry.getSortedTiers().stream()
                .map(TierSortingRegistry::getName)
                .filter(Objects::nonNull)
                .map(id -> new SearchDropdown.Option(
                        id.toString(),
                        translated(
                                id.toString(),
                                "stat.tconstruct.harvest_tier." + id.toString().replace(':', '.').replace('/', '.')
                        )
                ))
                .toList();
    }

    /** Reads serialized defaults from one registered stat type without referencing per-stat Java classes. */
    static JsonObject statDefaults(String statType) {
        MaterialStatsId statId = MaterialStatsId.tryParse(statType);
        // Every failure path returns an empty object, so callers can always iterate the result.
        // This branch handles text that cannot be parsed as an id.
        if (statId == null) {
            return new JsonObject();
        }
        MaterialStatType<IMaterialStats> type = MaterialRegistry.getInstance().getStatType(statId);
        // This branch handles an id that parses but has no registered stat type.
        if (type == null) {
            return new JsonObject();
        }
        try {
            return serializeDefaults(type);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Unable to read material stat fields: type={}", statType, exception);
            return new JsonObject();
        }
    }

    /**
     * Puts the stat's default value first, then adds fields seen on materials that define this stat.
     *
     * @param <T>  stat result type from the registered stat descriptor
     * @param type concrete stat descriptor read from the live registry
     * @return default fields followed by any additional observed fields
     */
    private static <T extends IMaterialStats> JsonObject serializeDefaults(MaterialStatType<T> type) {
        JsonObject defaults = new JsonObject();
        // Default fields are written first. Later materials only add keys that are still absent,
        // so a default value is never replaced by a material's value.
        type.getLoadable().serialize(type.getDefaultStats(), defaults);
        IMaterialRegistry materials = MaterialRegistry.getInstance();
        for (IMaterial material : materials.getAllMaterials()) {
            Optional<T> override = materials.getMaterialStats(material.getIdentifier(), type.getId());
            if (override.isEmpty()) {
                continue;
            }
            JsonObject values = new JsonObject();
            type.getLoadable().serialize(override.get(), values);
            values.entrySet().forEach(field -> {
                if (!defaults.has(field.getKey())) {
                    // The deep copy keeps the returned object independent of each material's
                    // temporary JsonObject.
                    defaults.add(field.getKey(), field.getValue().deepCopy());
                }
            });
        }
        return defaults;
    }

    /** Presents field names with current-language names and descriptions. */
    static List<SearchDropdown.Option> fields(Stream<String> fields) {
        // Duplicates are removed before sorting. The field "durability" looks up
        // "tool_stat.tconstruct.durability" for both its name and its description.
        return fields.distinct().sorted()
                .map(field -> new SearchDropdown.Option(
                        field,
                        translated(field, "tool_stat.tconstruct." + field),
                        description("tool_stat.tconstruct." + field + ".description")
                ))
                .toList();
    }

    /** Returns a localized name without exposing missing translation keys when possible. */
    static String translated(String raw, String translationKey) {
        // The lookup order is the specific key, then the raw string as a key, then the raw string
        // itself. A missing key's text is never returned.
        if (I18n.m_118936_(translationKey)) {
            return I18n.m_118938_(translationKey);
        }
        return I18n.m_118936_(raw) ? I18n.m_118938_(raw) : raw;
    }

    /** Lists every registered item while showing the active-language display name. */
    static List<SearchDropdown.Option> items() {
        // Keys are sorted in ResourceLocation order. A null item falls back to its id text.
        return ForgeRegistries.ITEMS.getKeys().stream().sorted().map(key -> {
            Item item = ForgeRegistries.ITEMS.getValue(key);
            return new SearchDropdown.Option(key.toString(), item == null
                    ? key.toString()
                    : translated(key.toString(), item.m_5524_()));
        }).toList();
    }

    /** Lists Forge item tags exactly as stored in item-tag conditions. */
    static List<SearchDropdown.Option> itemTags() {
        ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
        // With no tag manager, the result is an empty list rather than null.
        if (tags == null) {
            return List.of();
        }
        // Names carry no leading '#', matching what InlineMaterialRule stores. The tag text itself
        // serves as the translation key.
        return tags.getTagNames().map(key -> key.f_203868_().toString()).sorted()
                .map(tag -> new SearchDropdown.Option(tag, translated(tag, tag))).toList();
    }

    /** Lists materials loaded from the current resources as complete resource IDs. */
    static List<SearchDropdown.Option> materials() {
        // The id "tconstruct:iron" looks up "material.tconstruct.iron".
        return MaterialRegistry.getInstance().getAllMaterials().stream()
                .map(material -> material.getIdentifier().toString()).sorted()
                .map(id -> new SearchDropdown.Option(id, translated(id, "material."
                        + id.replace(':', '.').replace('/', '.')))).toList();
    }
}
