// Stand-in for Minecraft's ResourceManager: looks up files through a stack of packs, the top pack winning.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public ResourceManager(PackType type, List<PackResources> packsBottomToTop) {
        this.type = type;
        this.packs = List.copyOf(packsBottomToTop);
    }

    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        // Bottom to top, so a higher pack replaces what a lower one listed.
        for (PackResources pack : packs) {
            for (String namespace : pack.m_5698_(type)) {
                pack.m_8031_(type, namespace, folder, (location, stream) -> {
                    // A .mcmeta file is listed like any other, whereas Minecraft's manager treats
                    // it as metadata of the file it names.
                    if (location.m_135815_().startsWith(folder + "/") && filter.test(location)) {
                        found.put(location, new Resource(stream));
                    }
                });
            }
        }
        return found;
    }

    public Optional<Resource> m_213713_(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            IoSupplier<InputStream> stream = packs.get(i).m_214146_(type, location);
            if (stream != null) return Optional.of(new Resource(stream));
        }
        return Optional.empty();
    }
}
