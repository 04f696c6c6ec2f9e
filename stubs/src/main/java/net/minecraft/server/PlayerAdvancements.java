// Stand-in for Minecraft's PlayerAdvancements.
package net.minecraft.server;

import java.util.*;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    public final Map<Identifier, Set<String>> awarded = new HashMap<>();

    // Grants a criterion the advancement declares; false for any other, or one granted before.
    public boolean award(AdvancementHolder advancement, String criterion) {
        return advancement.criteria().contains(criterion) && awarded.computeIfAbsent(advancement.id(), k -> new HashSet<>()).add(criterion);
    }
}
