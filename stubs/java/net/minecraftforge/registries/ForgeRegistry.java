// Stand-in for Forge's ForgeRegistry: a registry the launcher fills, with its tags.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(values.keySet());
    }

    @Override
    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(values.values());
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public ITagManager<V> tags() {
        // Only tag names come through; the members stored by addTag are never returned by any call
        // here.
        return () -> tags.keySet().stream().map(tag -> new TagKey<V>(tag));
    }

    /**
     * Unlike Forge, which rejects registration into a frozen registry, this accepts any call at
     * any time.
     */
    public void register(ResourceLocation key, V value) {
        values.put(key, value);
        keys.put(value, key);
    }

    public void clear() {
        values.clear();
        keys.clear();
        tags.clear();
    }

    public void addTag(ResourceLocation tag, ResourceLocation... members) {
        tags.computeIfAbsent(tag, name -> new LinkedHashSet<>()).addAll(List.of(members));
    }
}
