// Stand-in for Minecraft's ServerAdvancementManager.
package net.minecraft.server;

import java.util.Set;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    // The advancement read from data/<ns>/advancement/<path>.json on the class path, with its criteria, else null.
    public AdvancementHolder get(Identifier id) {
        return FabricLoaderImpl.readJson("data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json").stream()
                .map(json -> new AdvancementHolder(id, Set.copyOf(json.getAsJsonObject("criteria").keySet())))
                .findFirst().orElse(null);
    }
}
