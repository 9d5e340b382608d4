// Stand-in for Minecraft's Pack: a found pack that can be opened, checked by its pack.mcmeta.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public final class Pack {
    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    public enum Position { TOP, BOTTOM }

    private final String id;
    private final ResourcesSupplier resources;
    private final Position position;

    private Pack(String id, ResourcesSupplier resources, Position position) {
        this.id = id;
        this.resources = resources;
        this.position = position;
    }

    /**
     * Title, required flag, type and source are ignored, whereas Minecraft's Pack keeps them and
     * records whether pack_format fits the game version.
     */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
            PackType type, Position position, PackSource source) {
        // A pack without a readable pack.mcmeta holding pack.pack_format is not offered.
        try (PackResources pack = resources.open(id)) {
            IoSupplier<InputStream> metadata = pack.m_8017_("pack.mcmeta");
            if (metadata == null) return null;
            try (Reader reader = new InputStreamReader(metadata.get(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return new Pack(id, resources, position);
    }

    public Position position() {
        return position;
    }

    public PackResources open() {
        return resources.open(id);
    }
}
