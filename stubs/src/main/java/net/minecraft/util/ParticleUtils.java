// Stand-in for Minecraft's ParticleUtils.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;

public final class ParticleUtils {
    public static void spawnParticleBelow(Level level, BlockPos pos, RandomSource random, ParticleOptions options) {
        level.addParticle(options, pos.getX() + random.nextDouble(), pos.getY() - 0.05, pos.getZ() + random.nextDouble(), 0, 0, 0);
    }
}
