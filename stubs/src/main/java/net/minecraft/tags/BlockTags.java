// Stand-in for Minecraft's BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = tag("logs"), LEAVES = tag("leaves"), DIRT = tag("dirt"),
            FLOWERS = tag("flowers"), REPLACEABLE = tag("replaceable"), REPLACEABLE_BY_TREES = tag("replaceable_by_trees");

    private static TagKey<Block> tag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }
}
