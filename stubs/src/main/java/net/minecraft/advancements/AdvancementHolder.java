// Stand-in for Minecraft's AdvancementHolder: the id and the names of the criteria its file declares.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.Identifier;

/**
 * Minecraft's holds the whole Advancement rather than criteria names.
 */
public record AdvancementHolder(Identifier id, Set<String> criteria) { }
