// Stand-in for Tinkers' per-type stat classes: stats kept as their JSON fields.
package slimeknights.tconstruct.library.materials.stats;

import com.google.gson.JsonObject;

public record JsonMaterialStats(MaterialStatType<?> type, JsonObject values) implements IMaterialStats {
}
