package pl.bribelor;

import net.minecraft.world.phys.Vec3;

/**
 * Geometria obrotu padajacego drzewa: obrot wektora wokol poziomej osi,
 * ten sam, ktory rysuje {@code FallingTreeRenderer}.
 */
public final class TreeMath {

    /**
     * Static helpers only; never instantiated.
     */
    private TreeMath() {
    }

    /**
     * Obraca wektor (x, y, z) o kat {@code angle} (radiany, prawoskretnie) wokol poziomej osi
     * (axisX, 0, axisZ), ktora jest normalizowana. To ten sam obrot co
     * {@code new Quaternionf().rotationAxis(angle, axisX, 0, axisZ)}: przy osi (dirZ, -dirX)
     * dodatni kat przechyla (0, 1, 0) w strone (dirX, 0, dirZ), a {@code -angle} go cofa.
     */
    public static Vec3 rotate(double x, double y, double z, double axisX, double axisZ, double angle) {
        // The axis has no y part, so only x and z count. An axis of (3, 4) has length 5 and unit
        // (0.6, 0.8).
        double len = Math.sqrt(axisX * axisX + axisZ * axisZ);
        // A zero axis has no direction to turn about; the vector is returned unchanged.
        if (len < 1.0E-9) {
            return new Vec3(x, y, z);
        }
        double kx = axisX / len;
        double kz = axisZ / len;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Rodrigues: v cos + (k x v) sin + k (k . v)(1 - cos), with k = (kx, 0, kz), so
        // k x v = (-kz y, kz x - kx z, kx y).
        double dot = (kx * x + kz * z) * (1.0 - cos);
        // With axis (0, -1) and angle pi/2, (0, 1, 0) becomes (1, 0, 0): it tips toward +x.
        return new Vec3(x * cos - kz * y * sin + kx * dot,
                y * cos + (kz * x - kx * z) * sin,
                z * cos + kx * y * sin + kz * dot);
    }
}
