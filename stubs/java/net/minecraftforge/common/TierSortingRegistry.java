// Stand-in for Forge's TierSortingRegistry: named tool tiers, in registration order.
package net.minecraftforge.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Tier;

public final class TierSortingRegistry {
    private static final Map<ResourceLocation, Tier> TIERS = new LinkedHashMap<>();

    public static List<Tier> getSortedTiers() {
        return List.copyOf(TIERS.values());
    }

    public static ResourceLocation getName(Tier tier) {
        return TIERS.entrySet().stream().filter(entry -> entry.getValue() == tier)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /**
     * Takes no before or after tiers, unlike Forge's register, which orders tiers by them.
     */
    public static void register(ResourceLocation name, Tier tier) {
        TIERS.put(name, tier);
    }
}
