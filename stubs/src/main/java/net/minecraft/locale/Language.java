// Stand-in for Minecraft's Language: translations from assets/<ns>/lang/<code>.json of every registered namespace.
package net.minecraft.locale;

import com.google.gson.*;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;

public final class Language {
    private static Map<String, String> table;
    private static Set<String> loadedFor = Set.of();

    // The game language is en_us; reloads when a namespace got registered since the last load.
    public static synchronized String getOrDefault(String key) {
        Set<String> namespaces = new TreeSet<>();
        for (Set<Identifier> ids : List.of(BuiltInRegistries.BLOCK.keySet(), BuiltInRegistries.ITEM.keySet(),
                BuiltInRegistries.ENTITY_TYPE.keySet())) {
            ids.forEach(id -> namespaces.add(id.getNamespace()));
        }
        if (table == null || !namespaces.equals(loadedFor)) {
            table = new HashMap<>();
            loadedFor = namespaces;
            for (String ns : namespaces) {
                for (JsonObject o : GsonHelper.resources("assets/" + ns + "/lang/en_us.json")) {
                    o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        return table.getOrDefault(key, key);
    }
}
