// Stand-in for Tinkers' MaterialRecipeCache: the items that make each material, from its material recipes.
package slimeknights.tconstruct.library.recipe.material;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import slimeknights.tconstruct.library.materials.definition.MaterialId;
import slimeknights.tconstruct.library.materials.definition.MaterialVariantId;

public final class MaterialRecipeCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaterialRecipeCache.class);
    private static final Map<MaterialVariantId, List<ItemStack>> ITEMS = new HashMap<>();

    public static List<ItemStack> getItems(MaterialVariantId material) {
        return ITEMS.getOrDefault(material, List.of());
    }

    public static void load(ResourceManager serverData) {
        ITEMS.clear();
        // Recipe files are read straight from JSON here, not taken from the loaded recipe manager
        // as in Tinkers.
        serverData.m_214159_("recipes", location -> location.m_135815_().endsWith(".json")).forEach((location, resource) -> {
            try (Reader reader = resource.m_215508_()) {
                JsonElement json = JsonParser.parseReader(reader);
                // Only tconstruct:material recipes whose ingredient is one registered item count.
                if (!(json instanceof JsonObject recipe) || recipe.get("type") == null
                        || !"tconstruct:material".equals(recipe.get("type").getAsString())
                        || !(recipe.get("ingredient") instanceof JsonObject ingredient) || ingredient.get("item") == null) {
                    return;
                }
                // Tag and list ingredients are dropped and the recipe's amounts ignored, unlike
                // Tinkers' cache, which holds the items of any ingredient form.
                ResourceLocation itemId = ResourceLocation.m_135820_(ingredient.get("item").getAsString());
                Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
                MaterialId material = MaterialId.tryParse(recipe.get("material").getAsString());
                if (item != null && material != null) {
                    ITEMS.computeIfAbsent(material, id -> new ArrayList<>()).add(new ItemStack(item));
                }
            } catch (Exception e) {
                LOGGER.warn("Skipping recipe {}", location, e);
            }
        });
    }
}
