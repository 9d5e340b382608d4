// Stand-in for Tinkers' IMaterial: a loaded material.
package slimeknights.tconstruct.library.materials.definition;

public interface IMaterial {
    MaterialId getIdentifier();
}
