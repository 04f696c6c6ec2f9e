// Stand-in for Minecraft's TagKey, resolved lazily from data/<ns>/tags/<registry>/<path>.json on the class path.
package net.minecraft.tags;

import com.google.gson.*;
import java.util.*;
import java.util.concurrent.*;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Registry;
import net.minecraft.resources.*;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> RESOLVED = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    // Ids in the tag: "values" of every file with this path merged, #ns:tag entries followed.
    public Set<Identifier> values() {
        Set<Identifier> ids = RESOLVED.get(this);
        if (ids != null) return ids;
        ids = new HashSet<>();
        for (JsonObject o : FabricLoaderImpl.readJson("data/" + location.getNamespace() + "/tags/"
                + registry.location().getPath() + "/" + location.getPath() + ".json")) {
            for (JsonElement e : o.getAsJsonArray("values")) {
                String id = e.getAsString();
                if (id.startsWith("#")) ids.addAll(new TagKey<>(registry, Identifier.parse(id.substring(1))).values());
                else ids.add(Identifier.parse(id));
            }
        }
        RESOLVED.put(this, ids);
        return ids;
    }
}
