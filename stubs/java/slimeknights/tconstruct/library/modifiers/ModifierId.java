// Stand-in for Tinkers' ModifierId: the id of a modifier.
package slimeknights.tconstruct.library.modifiers;

import net.minecraft.resources.ResourceLocation;

public class ModifierId extends ResourceLocation {
    ModifierId(String namespace, String path) {
        super(namespace, path);
    }
}
