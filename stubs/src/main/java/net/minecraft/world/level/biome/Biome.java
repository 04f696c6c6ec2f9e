// Stand-in for Minecraft's Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public record Biome(float temperature) {
    /**
     * Ignores height, unlike Minecraft, which cools a biome above a set altitude.
     */
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) { return temperature < 0.15f; }
}
