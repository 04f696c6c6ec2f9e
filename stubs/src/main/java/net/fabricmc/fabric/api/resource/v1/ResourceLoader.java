// Stand-in for Fabric's ResourceLoader: records the built-in packs found under the mod's resourcepacks/.
package net.fabricmc.fabric.api.resource.v1;

import java.util.*;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {
    public static final Map<Identifier, PackActivationType> BUILTIN_PACKS = new HashMap<>();

    /**
     * The pack is only recorded and its name ignored here; Fabric adds it to the pack list under
     * that name.
     */
    public static boolean registerBuiltinPack(Identifier id, ModContainer mod, Component name, PackActivationType type) {
        if (mod.findPath("resourcepacks/" + id.getPath() + "/pack.mcmeta").isEmpty()) return false;
        BUILTIN_PACKS.put(id, type);
        return true;
    }
}
