// Stand-in for Tinkers' IMaterialStats: the stats a material gives one part type.
package slimeknights.tconstruct.library.materials.stats;

public interface IMaterialStats {
}
