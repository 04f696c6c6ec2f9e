/*
 * Mixin interface that exposes two LeavesBlock internals to code cast to it.
 */
package pl.bribelor.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to LeavesBlock's falling-leaves particle spawning and its particle chance. */
@Mixin(LeavesBlock.class)
public interface FallingParticlesLeavesBlockInvoker {

    /**
     * Calls the falling-leaves particle spawner for the given position.
     */
    @Invoker("spawnFallingLeavesParticle")
    void bribelor$spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random);

    /**
     * Reads the chance value LeavesBlock uses for its leaf particles.
     */
    @Accessor("leafParticleChance")
    float bribelor$getLeafParticleChance();
}
