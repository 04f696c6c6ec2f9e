// Stand-in for Minecraft's Language: the en_us translations from assets/<mod id>/lang/en_us.json of every mod.
package net.minecraft.locale;

import com.google.gson.*;
import java.util.*;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class Language {
    private static Map<String, String> table;

    public static synchronized String getOrDefault(String key) {
        if (table == null) {
            table = new HashMap<>();
            for (JsonObject mod : FabricLoaderImpl.INSTANCE.mods()) {
                for (JsonObject o : FabricLoaderImpl.readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
                    o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
        return table.getOrDefault(key, key);
    }
}
