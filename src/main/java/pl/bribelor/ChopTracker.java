package pl.bribelor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Per-tree chopping progress, keyed by dimension and root position. Hits accumulate together with
 * the chop direction; progress is dropped after {@code chopResetSeconds} idle or once the bottom
 * logs are gone. Progress is shown as a crack stage on the bottom logs.
 */
public final class ChopTracker {

    private record Key(ResourceKey<Level> dimension, long root) { }

    private static final class Progress {
        final List<BlockPos> bottom;
        /**
         * Ids count down from -1,000,000, so they stay negative and apart from real entity ids
         * used as block-breaker ids.
         */
        final int breakerId;        // negative, distinct per tree
        int hits;
        int required;
        long lastHitTick;
        long lastOverlayTick;
        double sumX, sumZ;          // accumulated chop direction

        Progress(List<BlockPos> bottom, int breakerId) {
            this.bottom = bottom;
            this.breakerId = breakerId;
        }
    }

    private static final Map<Key, Progress> PROGRESS = new HashMap<>();
    private static int nextBreakerId = -1_000_000;

    private ChopTracker() {}

    /**
     * Record a hit on a tree and refresh its crack overlay. Returns the updated hit count.
     */
    public static int hit(ServerLevel level, BlockPos root, List<BlockPos> bottom, int required,
                          double dirX, double dirZ) {
        Key key = new Key(level.dimension(), root.asLong());
        // The bottom list is copied on first hit only; later hits on the same root keep the
        // original bottom logs.
        Progress p = PROGRESS.computeIfAbsent(key, k -> new Progress(List.copyOf(bottom), nextBreakerId--));
        p.hits++;
        // required is overwritten on every hit, so the latest value sets the crack stage.
        p.required = required;
        p.lastHitTick = level.getGameTime();
        p.sumX += dirX;
        p.sumZ += dirZ;
        sendOverlay(level, p);
        return p.hits;
    }

    /** Accumulated chop direction (normalized {@code {dx, dz}}) for a tree, else the given fallback. */
    public static double[] direction(ServerLevel level, BlockPos root, double fallbackX, double fallbackZ) {
        Progress p = PROGRESS.get(new Key(level.dimension(), root.asLong()));
        if (p == null) return new double[]{ fallbackX, fallbackZ };
        double len = Math.sqrt(p.sumX * p.sumX + p.sumZ * p.sumZ);
        // Hits in opposite directions can cancel out; a near-zero sum gives no usable direction,
        // so the fallback is used.
        if (len < 1.0e-3) return new double[]{ fallbackX, fallbackZ };
        return new double[]{ p.sumX / len, p.sumZ / len };
    }

    /** Tree cut: drop the progress and clear the crack overlay. */
    public static void finish(ServerLevel level, BlockPos root) {
        Progress p = PROGRESS.remove(new Key(level.dimension(), root.asLong()));
        if (p != null) clearOverlay(level, p);
    }

    /** Per-second sweep: reset idle progress (timer elapsed) or progress whose tree is gone. */
    public static void tick(MinecraftServer server) {
        // Runs once every 20 server ticks, about once a second, and does nothing while no tree is
        // tracked.
        if (PROGRESS.isEmpty() || server.getTickCount() % 20 != 0) {
            return;
        }
        long resetTicks = Bribelor.CONFIG.chopResetSeconds * 20L;
        Iterator<Map.Entry<Key, Progress>> it = PROGRESS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ServerLevel level = server.getLevel(entry.getKey().dimension());
            Progress p = entry.getValue();
            // A tracked dimension that no longer exists has its progress dropped without clearing
            // any overlay.
            if (level == null) {
                it.remove();
                continue;
            }
            boolean stale = level.getGameTime() - p.lastHitTick > resetTicks;
            boolean gone = p.bottom.stream().noneMatch(pos -> level.getBlockState(pos).is(Bribelor.TREE_LOGS));
            if (stale || gone) {
                clearOverlay(level, p);
                it.remove();
            } else if (level.getGameTime() - p.lastOverlayTick > 200) {
                sendOverlay(level, p); // periodic overlay refresh
            }
        }
    }

    private static void sendOverlay(ServerLevel level, Progress p) {
        // The stage runs 0..9 in proportion to hits over required, with required taken as at least
        // 1; 3 of 6 hits gives stage 5 (4.5 rounded up).
        int stage = Math.min(9, Math.max(0, (int) Math.round(9.0 * p.hits / Math.max(1, p.required))));
        for (int i = 0; i < p.bottom.size(); i++) {
            // Each bottom log gets its own breaker id, stepped by 7919, so the overlays on
            // different logs do not replace each other.
            level.destroyBlockProgress(p.breakerId - i * 7919, p.bottom.get(i), stage);
        }
        p.lastOverlayTick = level.getGameTime();
    }

    private static void clearOverlay(ServerLevel level, Progress p) {
        for (int i = 0; i < p.bottom.size(); i++) {
            // Stage -1 removes the crack overlay for that breaker id.
            level.destroyBlockProgress(p.breakerId - i * 7919, p.bottom.get(i), -1);
        }
    }

    public static boolean isEmpty() {
        return PROGRESS.isEmpty();
    }
}
