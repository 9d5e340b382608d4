// Stand-in for Tinkers' MaterialId: the id of a material.
package slimeknights.tconstruct.library.materials.definition;

import net.minecraft.resources.ResourceLocation;

/**
 * tryParse gives null for text that is no valid id.
 */
public class MaterialId extends ResourceLocation implements MaterialVariantId {
    public MaterialId(ResourceLocation id) {
        this(id.m_135827_(), id.m_135815_());
    }

    public MaterialId(String namespace, String path) {
        super(namespace, path);
    }

    public static MaterialId tryParse(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        return id == null ? null : new MaterialId(id);
    }
}
