package org.hp.tinkers_material_editor.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierManager;

/** Offers the ids and names of Tinkers' registered modifiers. */
final class ModifierSuggestionProvider {
    private ModifierSuggestionProvider() {}

    static List<ResourceLocation> loadIds() {
        return ModifierManager.INSTANCE.getAllValues().<ResourceLocation>map(Modifier::getId).sorted().toList();
    }

    /** "tconstruct:a/b" looks up "modifier.tconstruct.a.b", falling back as EditorChoices.translated does. */
    static String displayName(ResourceLocation id) {
        return EditorChoices.translated(id.toString(),
                "modifier." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }
}
