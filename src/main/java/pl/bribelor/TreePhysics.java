package pl.bribelor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Geometria upadku: zawias (pivot) drzewa, polozenie wpisow po obrocie
 * i zderzenia obroconych klod z blokami swiata.
 */
public final class TreePhysics {

    /** Kat drzewa lezacego plasko; upadek nigdy go nie przekracza. */
    public static final double MAX_ANGLE = Math.PI / 2;

    /**
     * How far below a log's rotated centre its lower side is probed. Below 0.5, so a log lying
     * flat on the ground (centre 0.5 above it) never reaches into the ground block.
     */
    private static final double LOWER_PROBE = 0.4;

    /**
     * Static helpers only; never instantiated.
     */
    private TreePhysics() {
    }

    /**
     * Uklad obrotu jednego drzewa: blok podstawy {@code origin}, kierunek upadku (dirX, dirZ),
     * odleglosc zawiasu od srodka podstawy wzdluz kierunku ({@code pivot}) i warstwa zawiasu
     * ({@code pivotY}, wzgledem podstawy). Os obrotu to (dirZ, 0, -dirX), jak w rendererze.
     */
    public record Frame(BlockPos origin, float dirX, float dirZ, float pivot, int pivotY) {

        /** X zawiasu w lokalnych wspolrzednych drzewa (od rogu bloku podstawy). */
        public double pivotX() {
            // Falling along +x with pivot 1.5, the hinge is at x = 2.0, z = 0.5: the front face of
            // a 2x2 trunk.
            return 0.5 + dirX * pivot;
        }

        /** Z zawiasu w lokalnych wspolrzednych drzewa (od rogu bloku podstawy). */
        public double pivotZ() {
            return 0.5 + dirZ * pivot;
        }

        /**
         * Srodek wpisu w swiecie po obrocie o {@code angle} wokol zawiasu, bez przesuniecia
         * encji; to samo miejsce, w ktorym renderer rysuje srodek jego modelu.
         */
        public Vec3 center(TreeShape.Entry e, double angle) {
            double px = pivotX();
            double pz = pivotZ();
            // Offset from the hinge to the entry's block centre; the +0.5 moves from the block
            // corner to the centre.
            Vec3 r = TreeMath.rotate(e.x() + 0.5 - px, e.y() + 0.5 - pivotY, e.z() + 0.5 - pz,
                    dirZ, -dirX, angle);
            // Shifted back by the base block and the hinge to get world coordinates.
            return new Vec3(origin.getX() + px + r.x, origin.getY() + pivotY + r.y,
                    origin.getZ() + pz + r.z);
        }
    }

    /**
     * Odleglosc zawiasu od srodka bloku podstawy wzdluz kierunku upadku: przednia krawedz klod
     * na warstwie {@code pivotY} (rzut srodka kazdej klody na kierunek plus pol bloku).
     * Pojedyncza kloda daje 0.5, pien 2x2 padajacy wzdluz +x daje 1.5; bez klod na tej
     * warstwie 0.5.
     */
    public static float computePivot(TreeShape shape, float dirX, float dirZ, int pivotY) {
        // Stays negative infinity only when this layer has no logs.
        double front = Double.NEGATIVE_INFINITY;
        for (TreeShape.Entry e : shape.entries()) {
            if (e.log() && e.y() == pivotY) {
                // Projection of the log onto the fall direction: logs at x = 0 and x = 1 falling
                // +x give 1, so the pivot is 1.5.
                front = Math.max(front, e.x() * dirX + e.z() * dirZ);
            }
        }
        return front == Double.NEGATIVE_INFINITY ? 0.5f : (float) (front + 0.5);
    }

    /**
     * Pierwszy blok swiata, w ktory pod katem {@code angle} weszlaby kloda drzewa (wpisy od
     * indeksu {@code broken}), albo null. Przeszkoda to blok z niepustym ksztaltem kolizji;
     * powietrze, ciecze, bloki zastepowalne, liscie, ule i kolizje lezacych pni nia nie sa, klody
     * innych drzew sa (domino). Sprawdzane sa tylko klody: liscie i ule gniota sie o ziemie.
     */
    public static BlockPos collides(ServerLevel level, TreeShape shape, Frame frame, double angle, int broken) {
        List<TreeShape.Entry> entries = shape.entries();
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        // Entries before broken are skipped; a negative broken counts as 0.
        for (int i = Math.max(0, broken); i < entries.size(); i++) {
            TreeShape.Entry e = entries.get(i);
            if (!e.log()) {
                continue;
            }
            // Two probes per log: its centre and its lower side. Cheap enough for every tick.
            Vec3 c = frame.center(e, angle);
            // Floor rather than a cast, so -0.3 maps to block -1, not 0.
            int x = Mth.floor(c.x);
            int z = Mth.floor(c.z);
            int y = Mth.floor(c.y);
            mut.set(x, y, z);
            if (blocks(level, mut)) {
                // A copy, because mut is reused for the next probe.
                return mut.immutable();
            }
            // A centre at y 64.3 also probes block 63 (floor of 63.9); a centre at 64.5 gives
            // 64.1, the same block, so no second probe.
            int low = Mth.floor(c.y - LOWER_PROBE);
            if (low != y) {
                mut.set(x, low, z);
                if (blocks(level, mut)) {
                    return mut.immutable();
                }
            }
        }
        return null;
    }

    private static boolean blocks(ServerLevel level, BlockPos pos) {
        BlockState s = level.getBlockState(pos);
        // Water and plants are replaceable and have no collision; crushPlants, splash and
        // knockLeaves deal with them instead. A bee nest left hanging on the tree (beeNests off)
        // must not hold it up.
        if (s.isAir() || s.canBeReplaced() || s.is(Bribelor.TREE_LEAVES) || s.is(Bribelor.TRUNK_COLLIDER)
                || s.getBlock() instanceof BeehiveBlock) {
            return false;
        }
        // A block with an empty collision shape does not hold the tree up.
        return !s.getCollisionShape(level, pos).isEmpty();
    }
}
