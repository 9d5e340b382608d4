// Stand-in for Tinkers' MaterialTooltipCache: a material's display name.
package slimeknights.tconstruct.library.client.materials;

import net.minecraft.network.chat.Component;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public final class MaterialTooltipCache {
    public static Component getColoredDisplayName(MaterialVariantId variant) {
        MaterialId id = (MaterialId) variant;
        // A plain translated key with no material color, unlike Tinkers' colored name.
        return Component.m_237115_("material." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }
}
