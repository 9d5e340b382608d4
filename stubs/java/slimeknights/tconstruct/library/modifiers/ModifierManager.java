// Stand-in for Tinkers' ModifierManager: the modifiers loaded from server data.
package slimeknights.tconstruct.library.modifiers;

import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModifierManager {
    public static final ModifierManager INSTANCE = new ModifierManager();
    private static final Logger LOGGER = LoggerFactory.getLogger(ModifierManager.class);
    private static final String FOLDER = "tinkering/modifiers";
    private final Map<ModifierId, Modifier> modifiers = new TreeMap<>();

    public Stream<Modifier> getAllValues() {
        return modifiers.values().stream();
    }

    // <ns>:tinkering/modifiers/<path>.json defines the modifier <ns>:<path>; a broken file is skipped.
    public void load(ResourceManager serverData) {
        modifiers.clear();
        serverData.m_214159_(FOLDER, location -> location.m_135815_().endsWith(".json")).forEach((location, resource) -> {
            String path = location.m_135815_();
            try (Reader reader = resource.m_215508_()) {
                // Parsed only to reject broken files; contents are dropped and each modifier keeps
                // just its id, unlike Tinkers, which builds the modifier from them.
                JsonParser.parseReader(reader).getAsJsonObject();
                ModifierId id = new ModifierId(location.m_135827_(), path.substring(FOLDER.length() + 1, path.length() - 5));
                modifiers.put(id, new Modifier(id));
            } catch (Exception e) {
                LOGGER.warn("Skipping modifier file {}", location, e);
            }
        });
    }
}
