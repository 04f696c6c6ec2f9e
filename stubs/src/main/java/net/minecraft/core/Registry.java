// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.*;
import java.util.function.*;
import net.minecraft.resources.*;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new HashMap<>();
    private final Identifier defaultId;
    private final Consumer<T> onAdd;

    public Registry(Identifier defaultId, Consumer<T> onAdd) { this.defaultId = defaultId; this.onAdd = onAdd; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // A duplicate id silently replaces the earlier entry, and no frozen check runs;
        // Minecraft's registries reject both.
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        if (registry.onAdd != null) registry.onAdd.accept(value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    public Identifier getKey(T value) { return byValue.get(value); }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    public Set<Identifier> keySet() { return byId.keySet(); }
}
