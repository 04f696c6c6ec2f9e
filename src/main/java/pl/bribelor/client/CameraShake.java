package pl.bribelor.client;

import net.minecraft.util.Mth;

/**
 * A decaying camera shake driven by a trauma value in {@code [0, 1]}.
 */
public final class CameraShake {
    private static final float MAX_YAW = 2.6F;
    private static final float MAX_PITCH = 2.0F;

    /** Trauma lost per second, linearly. */
    private static final float DECAY_PER_SECOND = 1.15F;

    private static float trauma;
    /**
     * Starts at class load. Because the step is capped, the first decay removes at most 0.1 s
     * worth of trauma.
     */
    private static long lastNanos = System.nanoTime();

    /** Reused output buffer for {@link #offsets()}. */
    private static final float[] OUT = new float[2];

    private CameraShake() {}

    /** Adds trauma, clamped to {@code [0, 1]}. */
    public static void add(float amount) {
        trauma = Mth.clamp(trauma + amount, 0.0F, 1.0F);
    }

    /** Decays the trauma and reports whether any noticeable shake remains. */
    public static boolean isActive() {
        decay();
        // Trauma only falls when this is called; offsets() alone never decays it.
        return trauma > 0.001F;
    }

    /** {@code [dYaw, dPitch]} in degrees. */
    public static float[] offsets() {
        float t = trauma * trauma; // squared: light at low trauma, strong near the top
        double seconds = System.nanoTime() / 1e9D;
        OUT[0] = (float) (MAX_YAW * t * noise(seconds * 17.0D, 1.3D));
        OUT[1] = (float) (MAX_PITCH * t * noise(seconds * 19.0D, 7.9D));
        // The same array is returned every call, so callers must read or copy it before the next
        // call.
        return OUT;
    }

    private static void decay() {
        long now = System.nanoTime();
        // The cap keeps a long pause from clearing the shake in one step. Full trauma lasts about
        // 0.87 s of steady frames.
        float dt = Math.min(0.1F, (now - lastNanos) / 1e9F); // step capped at 0.1 s
        lastNanos = now;
        trauma = Math.max(0.0F, trauma - DECAY_PER_SECOND * dt);
    }

    /** A blend of three sine waves at non-harmonic frequencies. */
    private static double noise(double t, double seed) {
        return Math.sin(t + seed) * 0.5D + Math.sin(t * 2.17D + seed * 3.1D) * 0.3D
                + Math.sin(t * 4.31D + seed * 5.7D) * 0.2D;
    }
}
