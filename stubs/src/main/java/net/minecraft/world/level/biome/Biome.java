// Stand-in for Minecraft's Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    public float temperature;

    public Biome(float temperature) { this.temperature = temperature; }
    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) { return temperature < 0.15f; }
}
