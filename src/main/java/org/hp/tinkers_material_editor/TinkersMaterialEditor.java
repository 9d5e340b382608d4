package org.hp.tinkers_material_editor;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

import org.hp.tinkers_material_editor.client.MaterialEditorScreen;

/** The mod's entry point: the mod list's Config button opens the material editor. */
@Mod("tinkers_material_editor")
public final class TinkersMaterialEditor {
    public TinkersMaterialEditor() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new MaterialEditorScreen(parent)));
    }
}
