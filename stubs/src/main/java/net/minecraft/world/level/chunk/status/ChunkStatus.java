// Stand-in for Minecraft's ChunkStatus.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus(), FULL = new ChunkStatus();
}
