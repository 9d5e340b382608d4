// Stand-in for Tinkers' MaterialRegistry: materials and their stats loaded from server data.
package slimeknights.tconstruct.library.materials;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import slimeknights.mantle.data.loadable.record.RecordLoadable;
import slimeknights.tconstruct.library.materials.definition.IMaterial;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.stats.IMaterialStats;
import slimeknights.tconstruct.library.materials.stats.JsonMaterialStats;
import slimeknights.tconstruct.library.materials.stats.MaterialStatType;
import slimeknights.tconstruct.library.materials.stats.MaterialStatsId;

public final class MaterialRegistry implements IMaterialRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaterialRegistry.class);
    private static final String DEFINITIONS = "tinkering/materials/definition";
    private static final String STATS = "tinkering/materials/stats";
    private static final RecordLoadable<JsonMaterialStats> LOADABLE =
            (stats, json) -> stats.values().entrySet().forEach(field -> json.add(field.getKey(), field.getValue().deepCopy()));
    private static final MaterialRegistry INSTANCE = new MaterialRegistry();

    private final Map<MaterialStatsId, MaterialStatType<?>> statTypes = new LinkedHashMap<>();
    private final Map<MaterialId, IMaterial> materials = new TreeMap<>();
    private final Map<MaterialId, Map<MaterialStatsId, IMaterialStats>> stats = new HashMap<>();

    private MaterialRegistry() {
        // Only these three stat types exist, each with fixed JSON defaults, whereas Tinkers
        // registers more stat types backed by typed stat records.
        register("head", "{\"durability\":0,\"mining_speed\":1.0,\"mining_tier\":\"minecraft:wood\",\"melee_attack\":1.0}");
        register("handle", "{\"durability\":0.0,\"melee_damage\":0.0,\"melee_speed\":0.0,\"mining_speed\":0.0}");
        register("binding", "{}");
    }

    public static IMaterialRegistry getInstance() {
        return INSTANCE;
    }

    public static void load(ResourceManager serverData) {
        INSTANCE.materials.clear();
        INSTANCE.stats.clear();
        // Definition contents are ignored, so each material holds only its id, unlike Tinkers'
        // materials, which also carry a tier, craftability and visibility.
        read(serverData, DEFINITIONS, (id, json) -> INSTANCE.materials.put(id, () -> id));
        read(serverData, STATS, (id, json) -> (json.get("stats") instanceof JsonObject stats ? stats : new JsonObject()).entrySet().forEach(entry -> {
            MaterialStatType<?> type = INSTANCE.statTypes.get(MaterialStatsId.tryParse(entry.getKey()));
            if (type == null) {
                LOGGER.warn("Unknown stat type {} in material {}", entry.getKey(), id);
            } else {
                // Stats stay as the raw JSON object and are never parsed or checked against the
                // type's fields, where Tinkers decodes them into typed records.
                INSTANCE.stats.computeIfAbsent(id, key -> new HashMap<>())
                        .put(type.getId(), new JsonMaterialStats(type, entry.getValue().getAsJsonObject()));
            }
        }));
    }

    @Override
    public Collection<IMaterial> getAllMaterials() {
        return List.copyOf(materials.values());
    }

    @Override
    public Collection<MaterialStatsId> getAllStatTypeIds() {
        return List.copyOf(statTypes.keySet());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IMaterialStats> MaterialStatType<T> getStatType(MaterialStatsId id) {
        return (MaterialStatType<T>) statTypes.get(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IMaterialStats> Optional<T> getMaterialStats(MaterialId material, MaterialStatsId statsId) {
        return Optional.ofNullable((T) stats.getOrDefault(material, Map.of()).get(statsId));
    }

    private void register(String path, String defaults) {
        MaterialStatsId id = MaterialStatsId.tryParse("tconstruct:" + path);
        JsonObject values = JsonParser.parseString(defaults).getAsJsonObject();
        statTypes.put(id, new MaterialStatType<>(id, type -> new JsonMaterialStats(type, values), LOADABLE));
    }

    // Reads every <ns>:<folder>/<path>.json as the material <ns>:<path>; a broken file is skipped.
    private static void read(ResourceManager data, String folder, BiConsumer<MaterialId, JsonObject> action) {
        data.m_214159_(folder, location -> location.m_135815_().endsWith(".json")).forEach((location, resource) -> {
            String path = location.m_135815_();
            try (Reader reader = resource.m_215508_()) {
                MaterialId id = new MaterialId(location.m_135827_(), path.substring(folder.length() + 1, path.length() - 5));
                action.accept(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (Exception e) {
                LOGGER.warn("Skipping material file {}", location, e);
            }
        });
    }
}
