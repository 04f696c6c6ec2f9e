// Stand-in for Minecraft's light-coordinate packing (sky << 20 | block << 4); the stand-in world is fully lit.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LightCoordsUtil {
    public static int getLightCoords(BlockGetter level, BlockPos pos) { return 15 << 20 | 15 << 4; }
    public static int max(int a, int b) { return Math.max(a >>> 16, b >>> 16) << 16 | Math.max(a & 0xFFFF, b & 0xFFFF); }
}
