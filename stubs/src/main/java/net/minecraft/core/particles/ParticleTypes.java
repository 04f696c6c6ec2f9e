// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These are plain objects in no registry, unlike Minecraft's particle types.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>();
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES = new ParticleType<>();
    public static final ParticleType<?> SPLASH = new ParticleType<>(), BUBBLE = new ParticleType<>(),
            DUST_PLUME = new ParticleType<>(), SNOWFLAKE = new ParticleType<>(), CHERRY_LEAVES = new ParticleType<>();
}
