// Stand-in for Forge's IForgeRegistry: a registry of game objects by id.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> {
    Set<ResourceLocation> getKeys();

    V getValue(ResourceLocation key);

    Collection<V> getValues();

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    ITagManager<V> tags();
}
