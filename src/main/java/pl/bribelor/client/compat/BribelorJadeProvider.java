/*
 * Adds chop-progress lines to Jade's tooltip when the player looks at a block in the tree-log tag
 * while the mod is enabled. appendTooltip gets an Info from info, which serves a static
 * single-entry cache and calls compute only for a new position or once the entry is 10 game ticks
 * old. compute finds the trunk base, scans the tree, and works out required and done chops for the
 * configured chop style. The cache fields are static, so every call shares one entry.
 */
package pl.bribelor.client.compat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;
import pl.bribelor.NotchedLogBlock;
import pl.bribelor.TreeFeller;
import pl.bribelor.TreeScanner;
import pl.bribelor.TreeShape;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltip for tree logs: how many chops the tree needs, how many have already
 * landed, and the log and leaf counts from {@link TreeScanner}.
 */
public enum BribelorJadeProvider implements IBlockComponentProvider {
    INSTANCE;

    private static final Identifier UID = Bribelor.id("chops");

    /** {@link #appendTooltip} is a hot path: the result is cached per position for a
     * few game ticks. */
    private static long cachedKey = Long.MIN_VALUE;
    private static long cachedTime = Long.MIN_VALUE;
    /**
     * Holds null as well as real results, so a log that is not part of a valid tree also stays
     * silent until the entry expires.
     */
    private static Info cached;

    /** done / required chops, total logs, leaves. */
    private record Info(int done, int required, int logs, int leaves) {}

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        try {
            BlockState state = accessor.getBlockState();
            if (!state.is(Bribelor.TREE_LOGS) || !Bribelor.CONFIG.modEnabled) return;

            Info info = info(accessor.getLevel(), accessor.getPosition(), accessor.getPlayer());
            if (info == null) return;

            // Clamped so that more landed chops than required gives zero rather than a negative
            // count.
            int left = Math.max(0, info.required() - info.done());
            tooltip.add(Component.translatable("bribelor.jade.chops", info.done(), info.required())
                    .withStyle(ChatFormatting.GOLD));
            // Shown only between the first chop and the last, so it never repeats the full count
            // or reports zero left.
            if (left > 0 && info.done() > 0) {
                tooltip.add(Component.translatable("bribelor.jade.chops_left", left)
                        .withStyle(ChatFormatting.GRAY));
            }
            if (accessor.showDetails()) {
                tooltip.add(Component.translatable("bribelor.jade.tree", info.logs(), info.leaves())
                        .withStyle(ChatFormatting.GRAY));
            }
        } catch (RuntimeException ex) {
            // A failure here must never surface into the tooltip renderer.
        }
    }

    private static Info info(Level level, BlockPos pos, Player player) {
        long time = level.getGameTime();
        // Hit when the position matches and the entry is under 10 ticks old: cached at 100, time
        // 105 gives 5 and hits, time 110 misses; a time earlier than the cached one also forces a
        // recompute.
        if (pos.asLong() == cachedKey && time - cachedTime < 10 && time >= cachedTime) {
            return cached;
        }
        cachedKey = pos.asLong();
        cachedTime = time;
        cached = compute(level, pos, player);
        return cached;
    }

    private static Info compute(Level level, BlockPos pos, Player player) {
        BribelorConfig cfg = Bribelor.CONFIG;
        BlockPos base = pos;
        // Carve style: descend to the bottom log of the trunk first.
        if (cfg.chopStyle == BribelorConfig.ChopStyle.CARVE && cfg.chopAnyTrunkLog) {
            // Capped at 64 steps down, so a very tall column stops there and uses that log as the
            // base.
            for (int i = 0; i < 64 && level.getBlockState(base.below()).is(Bribelor.TREE_LOGS); i++) {
                base = base.below();
            }
        }
        BlockState baseState = level.getBlockState(base);
        if (!TreeScanner.isTreeBase(level, base, baseState)) return null;

        TreeScanner.Result scan = TreeScanner.scan(level, base, cfg);
        // A null scan or a single log yields no tooltip.
        if (scan == null || scan.shape().logCount() < 2) return null;
        TreeShape shape = scan.shape();

        int required;
        int done = 0;
        switch (cfg.chopStyle) {
            case CARVE -> {
                required = TreeFeller.carveChops(shape, cfg);
                // done is counted only for CARVE; NOTCH and any other style leave it at 0, so
                // their chops-left line never appears.
                done = TreeFeller.chopsDone(level, base, shape);
            }
            case NOTCH -> {
                // Without a player, hits are worked out as for an empty hand.
                ItemStack held = player != null ? player.getMainHandItem() : ItemStack.EMPTY;
                BlockState original = NotchedLogBlock.original(level, base, baseState);
                int bottomCols = TreeFeller.bottomLogs(base, shape).size();
                required = TreeFeller.requiredHits(held, original, shape, bottomCols, cfg);
            }
            // Any other style is shown as needing one chop.
            default -> required = 1;
        }
        // required is raised to at least 1, so a computed 0 is shown as 0/1.
        return new Info(done, Math.max(1, required), shape.logCount(), shape.leafCount());
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
