/*
 * Scans TestWorld layouts with TreeScanner.scan and checks three things: which structures give a
 * null result, how leaves are split between neighbouring trees, and which extra blocks (bee nests,
 * snow layers) are reported. The tests change Bribelor.CONFIG in place, and later scans in the
 * same test see those changes.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** What TreeScanner takes as a tree and which blocks belong to it. */
class TreeScannerTest {

    @Test
    void logHousesAndTooManyLogsAreNoTrees() {
        TestWorld w = new TestWorld();
        // A house built from logs, scanned from one block above ground, must not pass as a tree.
        w.logHouse(-12, -12);
        assertNull(TreeScanner.scan(w.level, new BlockPos(-12, TestWorld.GROUND + 1, -12), Bribelor.CONFIG));
        BlockPos oak = w.oak(0, 0, 5);
        // The five-log oak scans with all five logs.
        assertEquals(5, TreeScanner.scan(w.level, oak, Bribelor.CONFIG).shape().logCount());
        // With the limit one below the log count, the same tree gives null, so scanning rejects
        // the tree rather than cutting it short.
        Bribelor.CONFIG.maxLogs = 4;
        assertNull(TreeScanner.scan(w.level, oak, Bribelor.CONFIG));
    }

    @Test
    void twoTreesWithTouchingCrownsKeepTheirOwnLeaves() {
        TestWorld w = new TestWorld();
        BlockPos left = w.oak(0, 0, 5);
        // Oaks four blocks apart, whose crowns meet midway.
        BlockPos right = w.oak(4, 0, 5);
        int all = w.count(Blocks.OAK_LEAVES);
        TreeShape a = TreeScanner.scan(w.level, left, Bribelor.CONFIG).shape();
        TreeShape b = TreeScanner.scan(w.level, right, Bribelor.CONFIG).shape();
        // A leaf at x=2 from the left trunk is at x=-2 from the right one. Both shapes include
        // that column, so leaves at an equal distance from both trees are counted in each.
        assertEquals(2, a.entries().stream().filter(TreeShape.Entry::leaf).mapToInt(TreeShape.Entry::x).max().getAsInt());
        assertEquals(-2, b.entries().stream().filter(TreeShape.Entry::leaf).mapToInt(TreeShape.Entry::x).min().getAsInt(),
                "leaves as near to both trees go to each");
        // Because shared leaves are counted twice, the two counts together reach at least the
        // number of leaves in the world.
        assertTrue(a.leafCount() + b.leafCount() >= all);
        assertTrue(a.leafCount() < all && b.leafCount() < all);
    }

    @Test
    void beeNestsJoinOnlyWithBeeNestsOnAndSnowOnTheCrownIsFound() {
        TestWorld w = new TestWorld();
        BlockPos oak = w.oak(0, 0, 5);
        // The nest sits on the trunk's second log, on its west side.
        w.set(oak.above().west(), Blocks.BEE_NEST);
        BlockPos snow = oak.above(6);
        w.set(snow, Blocks.SNOW);
        TreeScanner.Result plain = TreeScanner.scan(w.level, oak, Bribelor.CONFIG);
        // With beeNests off, the nest is not attached to the shape.
        assertTrue(plain.shape().entries().stream().noneMatch(e -> e.kind() == TreeShape.ATTACHED));
        // Only the snow layer above the crown is reported.
        assertEquals(List.of(snow), plain.snowLayers());
        // Turning the flag on makes the same scan attach exactly that one nest.
        Bribelor.CONFIG.beeNests = true;
        assertEquals(1, TreeScanner.scan(w.level, oak, Bribelor.CONFIG).shape().entries().stream()
                .filter(e -> e.kind() == TreeShape.ATTACHED && e.state().is(Blocks.BEE_NEST)).count());
    }
}
