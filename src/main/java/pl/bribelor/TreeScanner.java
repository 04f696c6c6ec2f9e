package pl.bribelor;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Wykrywanie drzewa nad kloda podstawy: klody polaczone scianami i po skosie,
 * liscie wlasnej korony (nie sasiedniego drzewa), ule i snieg lezacy na drzewie.
 */
public final class TreeScanner {

    /** Leaves more than this many face steps (through leaves) from the logs are not taken, as in vanilla decay. */
    private static final int LEAF_REACH = 6;
    /** Leaf search depth: a taken leaf can only be closer to a foreign log adjacent to a leaf this far out. */
    private static final int LEAF_SEARCH = 2 * LEAF_REACH - 2;
    /**
     * Face neighbours only, for the leaf searches; the log search uses all 26 neighbours.
     */
    private static final int[][] FACES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /**
     * Wynik skanu: ksztalt drzewa wzgledem podstawy i pozycje (w swiecie) warstw sniegu
     * lezacych na jego blokach.
     */
    public record Result(TreeShape shape, List<BlockPos> snowLayers) {
    }

    /**
     * Static helpers only; never instantiated.
     */
    private TreeScanner() {
    }

    /** Czy {@code state} na {@code pos} to kloda drzewa stojaca na glebie drzewa. */
    public static boolean isTreeBase(Level level, BlockPos pos, BlockState state) {
        // A log counts as a base only with tree soil directly below it.
        return state.is(Bribelor.TREE_LOGS) && level.getBlockState(pos.below()).is(Bribelor.TREE_SOIL);
    }

    /**
     * Skanuje drzewo, ktorego kloda podstawy stoi na {@code base}. Zwraca null, gdy to nie drzewo:
     * wiecej niz {@code maxLogs} polaczonych klod albo mniej niz {@code minLeaves} naturalnych
     * lisci. Wpisy sa wzgledem podstawy (podstawa to 0,0,0, nic ponizej y = 0) i posortowane
     * od najdalszego od podstawy: wpis 0 to czubek (miejsce uderzenia), ostatnia kloda to
     * podstawa (TreeFeller i FallingTreeEntity biora z niej drewno).
     */
    public static Result scan(Level level, BlockPos base, BribelorConfig config) {
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();
        List<TreeShape.Entry> entries = new ArrayList<>();
        LongOpenHashSet taken = new LongOpenHashSet();

        // Trunk columns: the base and the logs beside it on the ground layer (a 2x2 trunk).
        List<int[]> trunk = new ArrayList<>();
        // The base column is always present, so reach always has at least one column to measure
        // from.
        trunk.add(new int[]{0, 0});
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the eight blocks around the base on its own layer are checked.
                if ((dx != 0 || dz != 0) && at(level, base, mut, dx, 0, dz).is(Bribelor.TREE_LOGS)) {
                    trunk.add(new int[]{dx, dz});
                }
            }
        }

        // 1. Logs: breadth-first through all 26 neighbours, never below the base layer.
        ArrayDeque<TreeShape.Entry> queue = new ArrayDeque<>();
        TreeShape.Entry root = new TreeShape.Entry(at(level, base, mut, 0, 0, 0), 0, 0, 0, TreeShape.LOG);
        entries.add(root);
        // Keys are positions relative to the base, packed with BlockPos.asLong.
        taken.add(BlockPos.asLong(0, 0, 0));
        queue.add(root);
        while (!queue.isEmpty()) {
            TreeShape.Entry p = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int x = p.x() + dx, y = p.y() + dy, z = p.z() + dz;
                        // Reach is measured from the nearest trunk column: column (3, -2) from a
                        // trunk at (0, 0) is 3 away.
                        if (y < 0 || taken.contains(BlockPos.asLong(x, y, z))
                                || reach(trunk, x, z) > config.maxBranchReach) {
                            continue;
                        }
                        BlockState s = at(level, base, mut, x, y, z);
                        if (!s.is(Bribelor.TREE_LOGS)) {
                            continue;
                        }
                        // Too many logs: a building or a log pile, not a tree.
                        if (entries.size() >= config.maxLogs) {
                            return null;
                        }
                        TreeShape.Entry log = new TreeShape.Entry(s, x, y, z, TreeShape.LOG);
                        entries.add(log);
                        taken.add(BlockPos.asLong(x, y, z));
                        queue.add(log);
                    }
                }
            }
        }

        // 2. Leaf distance from our logs (not in own, so they read 0), breadth-first through leaf
        // faces. The search goes past LEAF_REACH only to find the logs of other trees whose crowns
        // touch ours.
        Long2IntOpenHashMap own = new Long2IntOpenHashMap();
        List<TreeShape.Entry> leaves = new ArrayList<>();
        ArrayDeque<int[]> foreign = new ArrayDeque<>();
        queue.addAll(entries);
        while (!queue.isEmpty()) {
            TreeShape.Entry p = queue.poll();
            // A log is not in own, so its distance reads as the map's default 0.
            int d = own.get(key(p));
            for (int[] f : FACES) {
                int x = p.x() + f[0], y = p.y() + f[1], z = p.z() + f[2];
                long k = BlockPos.asLong(x, y, z);
                // Each block is reached once; in breadth-first order the first visit is the
                // shortest distance.
                if (taken.contains(k) || own.containsKey(k)) {
                    continue;
                }
                BlockState s = at(level, base, mut, x, y, z);
                if (s.is(Bribelor.TREE_LEAVES)) {
                    // Leaves below the base layer, or past LEAF_SEARCH, are neither recorded nor
                    // searched further.
                    if (y >= 0 && d < LEAF_SEARCH) {
                        TreeShape.Entry leaf = new TreeShape.Entry(s, x, y, z, TreeShape.LEAF);
                        own.put(k, d + 1);
                        leaves.add(leaf);
                        queue.add(leaf);
                    }
                } else if (s.is(Bribelor.TREE_LOGS)) {
                    // Any log step 1 did not take counts as another tree's, including logs cut off
                    // by the reach limit.
                    foreign.add(new int[]{x, y, z});
                }
            }
        }

        // 3. Distance of the same leaves from the other trees' logs, which start at 0.
        Long2IntOpenHashMap other = new Long2IntOpenHashMap();
        // A leaf that no foreign log reaches keeps MAX_VALUE, so it is never closer to another
        // tree.
        other.defaultReturnValue(Integer.MAX_VALUE);
        for (int[] f : foreign) {
            other.put(BlockPos.asLong(f[0], f[1], f[2]), 0);
        }
        while (!foreign.isEmpty()) {
            int[] p = foreign.poll();
            int d = other.get(BlockPos.asLong(p[0], p[1], p[2])) + 1;
            // Kept leaves are at most LEAF_REACH from our logs, so only foreign distances below
            // LEAF_REACH can beat them.
            if (d >= LEAF_REACH) {
                continue;
            }
            for (int[] f : FACES) {
                int x = p[0] + f[0], y = p[1] + f[1], z = p[2] + f[2];
                long k = BlockPos.asLong(x, y, z);
                // The foreign search walks only the leaves found in step 2, and only where it
                // finds a shorter distance.
                if (own.containsKey(k) && other.get(k) > d) {
                    other.put(k, d);
                    foreign.add(new int[]{x, y, z});
                }
            }
        }

        // 4. Our leaves: within LEAF_REACH and not closer to another tree (ties stay ours),
        // nearest first up to maxLeaves.
        int natural = 0;
        int leafCount = 0;
        for (TreeShape.Entry e : leaves) {
            long k = key(e);
            int d = own.get(k);
            // Own 3 against other 3 is kept; own 3 against other 2 is dropped.
            if (d > LEAF_REACH || other.get(k) < d) {
                continue;
            }
            BlockState s = e.state();
            // Leaves with no PERSISTENT property also count as natural.
            if (!s.hasProperty(BlockStateProperties.PERSISTENT) || !s.getValue(BlockStateProperties.PERSISTENT)) {
                natural++;
            }
            // Leaves past the maxLeaves cap still count toward natural, so minLeaves sees every
            // qualifying leaf.
            if (leafCount < config.maxLeaves) {
                entries.add(e);
                taken.add(k);
                leafCount++;
            }
        }
        // Too few natural leaves: a log house, not a tree.
        if (natural < config.minLeaves) {
            return null;
        }

        // 5. Bee nests and hives touching the tree.
        if (config.beeNests) {
            // Captured first, so hives added during the loop are not searched for their own
            // neighbours.
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                TreeShape.Entry e = entries.get(i);
                for (int[] f : FACES) {
                    int x = e.x() + f[0], y = e.y() + f[1], z = e.z() + f[2];
                    // The taken check stops a hive that touches two tree blocks from being added
                    // twice.
                    if (y < 0 || taken.contains(BlockPos.asLong(x, y, z))) {
                        continue;
                    }
                    BlockState s = at(level, base, mut, x, y, z);
                    if (s.getBlock() instanceof BeehiveBlock) {
                        entries.add(new TreeShape.Entry(s, x, y, z, TreeShape.ATTACHED));
                        taken.add(BlockPos.asLong(x, y, z));
                    }
                }
            }
        }

        // 6. Snow layers lying on the tree's blocks.
        List<BlockPos> snow = new ArrayList<>();
        for (TreeShape.Entry e : entries) {
            if (at(level, base, mut, e.x(), e.y() + 1, e.z()).is(Blocks.SNOW)) {
                // Stored as world positions, unlike the base-relative entries.
                snow.add(base.offset(e.x(), e.y() + 1, e.z()));
            }
        }

        // Farthest from the base first (stable, so breadth-first order breaks ties); the base
        // log, the only entry at distance 0, ends the list.
        entries.sort(Comparator.comparingInt((TreeShape.Entry e) -> e.x() * e.x() + e.y() * e.y() + e.z() * e.z())
                .reversed());
        // For example, (1, 5, 0) at 26 sorts before (0, 5, 0) at 25.
        return new Result(new TreeShape(entries), snow);
    }

    /** Horizontal (Chebyshev) distance of column x, z from the nearest trunk column. */
    private static int reach(List<int[]> trunk, int x, int z) {
        int best = Integer.MAX_VALUE;
        for (int[] c : trunk) {
            // Column (3, -1) against trunk column (1, 0): max(2, 1) = 2.
            best = Math.min(best, Math.max(Math.abs(x - c[0]), Math.abs(z - c[1])));
        }
        return best;
    }

    private static long key(TreeShape.Entry e) {
        return BlockPos.asLong(e.x(), e.y(), e.z());
    }

    private static BlockState at(Level level, BlockPos base, BlockPos.MutableBlockPos mut, int x, int y, int z) {
        // x, y and z are relative to the base.
        mut.set(base.getX() + x, base.getY() + y, base.getZ() + z);
        return level.getBlockState(mut);
    }
}
