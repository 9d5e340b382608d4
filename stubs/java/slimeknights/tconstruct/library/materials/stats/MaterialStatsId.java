// Stand-in for Tinkers' MaterialStatsId: the id of a stat type (e.g. tconstruct:head).
package slimeknights.tconstruct.library.materials.stats;

import net.minecraft.resources.ResourceLocation;

public class MaterialStatsId extends ResourceLocation {
    private MaterialStatsId(ResourceLocation id) {
        super(id.m_135827_(), id.m_135815_());
    }

    public static MaterialStatsId tryParse(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        return id == null ? null : new MaterialStatsId(id);
    }
}
