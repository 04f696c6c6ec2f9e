// Stand-in for Minecraft's ServerAdvancementManager.
package net.minecraft.server;

import com.google.gson.*;
import java.util.*;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> loaded = new HashMap<>();

    public AdvancementHolder get(Identifier id) {
        return loaded.computeIfAbsent(id, k -> {
            List<JsonObject> json = GsonHelper.resources("data/" + k.getNamespace() + "/advancement/" + k.getPath() + ".json");
            return json.isEmpty() ? null : new AdvancementHolder(k, json.get(0));
        });
    }
}
