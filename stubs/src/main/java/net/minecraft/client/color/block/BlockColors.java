// Stand-in for Minecraft's BlockColors: foliage tint sources for the tinted leaves.
package net.minecraft.client.color.block;

import java.util.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        // Fixed here; in Minecraft oak leaves take the biome's foliage colour in the world.
        List<BlockTintSource> foliage = List.of(s -> 0x48B518);
        sources.put(Blocks.OAK_LEAVES, foliage);
        sources.put(Blocks.DARK_OAK_LEAVES, foliage);
        sources.put(Blocks.SPRUCE_LEAVES, List.of(s -> 0x619961));
    }

    public List<BlockTintSource> getTintSources(BlockState state) { return sources.getOrDefault(state.getBlock(), List.of()); }

    public BlockTintSource getTintSource(BlockState state, int index) {
        List<BlockTintSource> list = getTintSources(state);
        return index < list.size() ? list.get(index) : null;
    }
}
