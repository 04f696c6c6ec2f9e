/*
 * Covers two things, both driven through TreePhysics. The first test builds an oak in a TestWorld,
 * scans it and removes its blocks. It then sweeps the fall angle to find where the trunk first
 * collides, once on open ground and once with stone in the way. The second test checks that
 * Frame.center puts an entry where a JOML quaternion about the horizontal axis would, and that
 * TreeMath.rotate with the negated angle brings it back.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Where a falling tree hits the world, and that its geometry matches the renderer's rotation. */
class TreePhysicsTest {

    @Test
    void aTreeLandsNearlyFlatOnFlatGroundButStopsEarlyOnAnObstacle() {
        TestWorld w = new TestWorld();
        BlockPos oak = w.oak(0, 0, 6);
        TreeShape shape = TreeScanner.scan(w.level, oak, Bribelor.CONFIG).shape();
        // The scanned blocks are set to air, so the sweep can only be stopped by the ground and by
        // the stone placed below.
        shape.entries().forEach(e -> w.set(oak.offset(e.x(), e.y(), e.z()), Blocks.AIR));
        // The fall direction is (dx, dz) = (1, 0), so the tree tips toward +x, and the pivot is
        // computed for that direction.
        TreePhysics.Frame frame = new TreePhysics.Frame(oak, 1, 0, TreePhysics.computePivot(shape, 1, 0, 0), 0);
        assertEquals(0.5f, frame.pivot(), "the front edge of the trunk");
        // With nothing in the way, the first hit comes within 0.1 rad of MAX_ANGLE, so the tree
        // lies almost flat.
        assertTrue(firstHit(w, shape, frame) > TreePhysics.MAX_ANGLE - 0.1);
        // A stone column three blocks east, one to three blocks up, is in the crown's path and
        // stops the fall before 1 rad.
        for (int y = 1; y <= 3; y++) w.set(oak.offset(3, y, 0), Blocks.STONE);
        assertTrue(firstHit(w, shape, frame) < 1.0);
    }

    @Test
    void frameCentresMatchTheRenderersQuaternionForADiagonalFall() {
        float dx = 0.6f, dz = 0.8f, angle = 1.1f;
        BlockPos origin = new BlockPos(10, 64, -5);
        TreePhysics.Frame frame = new TreePhysics.Frame(origin, dx, dz, 1.5f, 1);
        TreeShape.Entry e = new TreeShape.Entry(Blocks.OAK_LOG.defaultBlockState(), 1, 4, -1, TreeShape.LOG);
        // The entry's centre relative to the pivot, with heights measured from one block above the
        // origin, which matches the origin.getY() + 1 checked below.
        Vector3f local = new Vector3f((float) (e.x() + 0.5 - frame.pivotX()), e.y() + 0.5f - 1, (float) (e.z() + 0.5 - frame.pivotZ()));
        // The axis (dz, 0, -dx) is horizontal and at right angles to the fall. For dx=1, dz=0 it
        // is (0,0,-1), and an upright offset (0,1,0) turns to (sin a, cos a, 0), leaning toward
        // +x.
        new Quaternionf().rotationAxis(angle, dz, 0, -dx).transform(local);
        Vec3 c = frame.center(e, angle);
        assertEquals(origin.getX() + frame.pivotX() + local.x, c.x, 1e-5);
        assertEquals(origin.getY() + 1 + local.y, c.y, 1e-5);
        assertEquals(origin.getZ() + frame.pivotZ() + local.z, c.z, 1e-5);
        Vec3 back = TreeMath.rotate(local.x, local.y, local.z, dz, -dx, -angle);
        assertEquals(e.y() + 0.5 - 1, back.y, 1e-5, "-angle turns it back");
    }

    /**
     * Steps the angle by 0.01 rad from zero and returns the first angle at which collides gives a
     * non-null result, or MAX_ANGLE if none does. The answer therefore lands at most one step past
     * the true contact.
     */
    private static double firstHit(TestWorld w, TreeShape shape, TreePhysics.Frame frame) {
        for (double a = 0; a < TreePhysics.MAX_ANGLE; a += 0.01) {
            if (TreePhysics.collides(w.level, shape, frame, a, 0) != null) return a;
        }
        return TreePhysics.MAX_ANGLE;
    }
}
