// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The plain registry behind each ForgeRegistries entry: ids to objects, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override
    public ResourceLocation getRegistryName() { return name; }

    @Override
    public void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate registration " + key + " in registry " + name);
        }
        if (keyOf.containsKey(value)) {
            throw new IllegalArgumentException("Object registered twice in registry " + name + ": " + key
                    + " and " + keyOf.get(value));
        }
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }

    /**
     * An unknown id gives null in every stub registry, unlike Forge, whose defaulted registries
     * (blocks, entity types) give their default entry instead.
     */
    @Override
    public V getValue(ResourceLocation key) { return byKey.get(key); }

    @Override
    public ResourceLocation getKey(V value) { return keyOf.get(value); }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byKey.keySet()); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byKey.values()); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
