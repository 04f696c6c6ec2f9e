// Stand-in for Minecraft's ServerAdvancementManager.
package net.minecraft.server;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    // The advancement when data/<ns>/advancement/<path>.json is on the class path, else null.
    public AdvancementHolder get(Identifier id) {
        return FabricLoaderImpl.readJson("data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json").isEmpty()
                ? null : new AdvancementHolder(id);
    }
}
