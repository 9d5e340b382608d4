// Stand-in for Tinkers' MaterialVariantId: a material id, possibly of a variant (only plain ids here).
package slimeknights.tconstruct.library.materials.definition;

public interface MaterialVariantId {
    static MaterialVariantId tryParse(String text) {
        return MaterialId.tryParse(text);
    }
}
