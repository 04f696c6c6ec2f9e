// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean require);
}
