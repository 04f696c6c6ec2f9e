// Stand-in for Minecraft's AdvancementHolder.
package net.minecraft.advancements;

import com.google.gson.*;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, JsonObject value) { }
