/*
 * Makes the mod's editor-config pack available whenever pack finders are collected on the mod
 * event bus, for server data and client resources only. Each time, it registers a pack at the top
 * position whose contents come from a ConfigPackResources built for the requested pack type.
 */
package org.hp.tinkers_material_editor.data;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tinkers_material_editor", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigPackBootstrap {
  private static final String PACK_ID = "tinkers_material_editor:config";

  private ConfigPackBootstrap() {
  }

  @SubscribeEvent
  public static void onAddPackFinders(AddPackFindersEvent event) {
    // Other pack types get no pack, so ConfigPackResources only ever sees one of these two types.
    if (event.getPackType() != PackType.SERVER_DATA && event.getPackType() != PackType.CLIENT_RESOURCES) {
      return;
    }

    event.addRepositorySource(consumer -> {
      // The client pack's id gets an _assets suffix, giving tinkers_material_editor:config_assets,
      // so it stays distinct from the data pack's id.
      Pack pack = Pack.m_245429_(
          PACK_ID + (event.getPackType() == PackType.CLIENT_RESOURCES ? "_assets" : ""),
          Component.m_237115_("pack.tinkers_material_editor.config"),
          true,
          id -> new ConfigPackResources(id, event.getPackType()),
          event.getPackType(),
          Pack.Position.TOP,
          PackSource.f_10528_);
      if (pack != null) {
        consumer.accept(pack);
      }
    });
  }
}
