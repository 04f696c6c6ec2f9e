/*
 * Runs on the server when a log is broken and decides whether the normal break goes ahead (true)
 * or the mod takes over the whole tree (false). onBlockBreak filters the event, finds the trunk
 * base, scans the tree with TreeScanner, checks protection and works out a horizontal fall
 * direction. Progress then comes either from notch counts stored in the world (CARVE) or from
 * ChopTracker (NOTCH); once enough hits land, fell removes the blocks and spawns a
 * FallingTreeEntity, or dropTree turns the tree into items. Two pieces of static state are shared:
 * CHECKING blocks re-entry while mayBreakWholeTree fires break events itself, and RESEND queues
 * delayed client updates, which are drained each time tickResend is called.
 */
package pl.bribelor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Scinanie calych drzew: od razu albo po kilku ciosach (style NOTCH i CARVE).
 */
public final class TreeFeller {

    /** Blokuje rekurencje podczas recznego odpalania eventow zniszczenia. */
    private static final ThreadLocal<Boolean> CHECKING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Holds only static members, so no instances are ever created.
     */
    private TreeFeller() {
    }

    /**
     * Zwraca true, jesli zniszczenie ma pojsc normalnie (vanillowo).
     */
    public static boolean onBlockBreak(Level level, Player player, BlockPos pos, BlockState state) {
        // CHECKING is true only while mayBreakWholeTree fires break events itself, so a nested
        // call returns true and counts as a normal break instead of scanning the tree again.
        if (CHECKING.get()) {
            return true;
        }
        // Client-side calls and non-server players always get the normal break.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return true;
        }
        // Only blocks in the TREE_LOGS tag are handled; anything else breaks normally.
        if (!state.is(Bribelor.TREE_LOGS)) {
            return true;
        }
        // Players in DISABLED_PLAYERS, sneaking players (when sneakToDisable is set) and players
        // without an axe (when requireAxe is set) all fall back to the normal break.
        if (Bribelor.DISABLED_PLAYERS.contains(player.getUUID())) {
            return true;
        }
        BribelorConfig config = Bribelor.CONFIG;
        if (config.sneakToDisable && player.isShiftKeyDown()) {
            return true;
        }
        ItemStack tool = player.getMainHandItem();
        if (config.requireAxe && !tool.is(ItemTags.AXES)) {
            return true;
        }

        /* w creative zawsze scinamy od razu */
        BribelorConfig.ChopStyle style = player.isCreative() ? BribelorConfig.ChopStyle.INSTANT : config.chopStyle;
        // For a notched log this resolves the log it replaced, so sounds and destroy speed come
        // from the real wood type.
        BlockState logState = NotchedLogBlock.original(serverLevel, pos, state);

        /* Przy cieciu w polowie pnia schodzimy do jego podstawy. */
        BlockPos base = pos;
        // Walks down the trunk so a hit in the middle of it still chops from the base, at most 64
        // steps. Example: a hit at y=70 on a trunk that starts at y=64 gives base y=64 after 6
        // steps.
        if (style == BribelorConfig.ChopStyle.CARVE && config.chopAnyTrunkLog) {
            int i = 0;
            while (i < 64 && serverLevel.getBlockState(base.below()).is(Bribelor.TREE_LOGS)) {
                base = base.below();
                i++;
            }
        }
        BlockState chopState = serverLevel.getBlockState(base);
        // If the block at base is not a tree base, for example a log in a player-built wall, the
        // normal break goes ahead.
        if (!TreeScanner.isTreeBase(serverLevel, base, chopState)) {
            return true;
        }
        final TreeScanner.Result result;
        // A scan failure is logged and the block breaks normally, so the exception never leaves
        // the event.
        try {
            result = TreeScanner.scan(serverLevel, base, config);
        } catch (Exception e) {
            Bribelor.LOGGER.error("Blad podczas skanowania drzewa", e);
            return true;
        }
        // A single log is not treated as a tree.
        if (result == null || result.shape().logCount() < 2) {
            return true;
        }
        TreeShape shape = result.shape();

        // The whole shape is checked before anything in the world changes, so a refusal on any one
        // position leaves the tree untouched.
        if (config.respectProtection && !mayBreakWholeTree(serverLevel, serverPlayer, base, pos, shape)) {
            return true;
        }

        /* Kierunek upadku: od gracza w strone trafionego bloku. */
        Vec3 eye = player.getEyePosition();
        // The horizontal vector runs from the eye to the centre of the hit block, so the tree
        // falls away from the player. Example: eye at x=10.5, z=10.5 and hit block at (12, 10)
        // gives (2, 0), which normalises to (1, 0).
        double dx = pos.getX() + 0.5 - eye.x;
        double dz = pos.getZ() + 0.5 - eye.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Under 0.2 the player stands almost over the block's centre and the vector is unreliable.
        if (len < 0.2) {
            /* gracz stoi tuz przy pniu - bierzemy kierunek spojrzenia */
            Vec3 look = player.getLookAngle();
            dx = look.x;
            dz = look.z;
            len = Math.sqrt(dx * dx + dz * dz);
            // Looking straight up or down has no horizontal part, so +X is used.
            if (len < 0.0001) {
                dx = 1;
                dz = 0;
                len = 1;
            }
        }
        dx /= len;
        dz /= len;

        // The sorted base logs feed the NOTCH hit count and give the tracker key bottom.get(0).
        List<BlockPos> bottom = bottomLogs(base, shape);
        int hitsDone = 0;

        int cutY = -1;
        // CARVE progress is the total of notches already in the world plus this hit, so it
        // survives between hits with no separate tracker.
        if (style == BribelorConfig.ChopStyle.CARVE) {
            int required = carveChops(shape, config);
            int done = chopsDone(serverLevel, base, shape);
            hitsDone = done + 1;

            // A notched block shows its stripped look, so its effects use the stripped state.
            BlockState sound = state.is(Bribelor.NOTCHED_LOG)
                    ? NotchedLogBlock.stripped(logState) : logState;
            chopEffects(serverLevel, serverPlayer, pos, sound, dx, dz);
            // The cut layer is read before carve adds a notch, so it reflects the notches left by
            // earlier hits.
            cutY = cutLayer(serverLevel, base, shape, pos);
            if (tool.isDamageableItem()) {
                tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
            player.causeFoodExhaustion(0.005f);

            // Example: with required 12, done 10 gives 11 < 12, so another notch is carved and the
            // block stays; done 11 reaches 12 and the tree falls.
            if (done + 1 < required) {
                BlockPos target = chopTarget(serverLevel, base, shape, pos);
                // A null target means every log is fully notched, so the code goes on to fell the
                // tree even below the required count.
                if (target != null) {
                    carve(serverLevel, target);
                    // Returning false cancels the break, so the log stays in place and shows the
                    // new notch.
                    return false;
                }
            }
        }

        // If requiredHits gives 1, the NOTCH style falls on the first hit with no tracking.
        if (style == BribelorConfig.ChopStyle.NOTCH) {
            int required = requiredHits(tool, logState, shape, bottom.size(), config);
            if (required > 1) {
                BlockPos root = bottom.get(0);
                // The hit is counted under the first sorted base log, so hits on any log of a
                // multi-log base add to one count.
                int hits = ChopTracker.hit(serverLevel, root, bottom, required, dx, dz);
                hitsDone = hits;
                chopEffects(serverLevel, serverPlayer, pos, logState, dx, dz);
                if (tool.isDamageableItem()) {
                    tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                }
                player.causeFoodExhaustion(0.005f);
                if (hits < required) {
                    serverPlayer.sendOverlayMessage(progressMessage(hits, required));
                    return false;
                }
                /* Drzewo naciete - kierunek upadku bierzemy z ChopTracker. */
                double[] dir = ChopTracker.direction(serverLevel, root, dx, dz);
                dx = dir[0];
                dz = dir[1];
                ChopTracker.finish(serverLevel, root);
            }
        }

        // TOWARD flips the vector so the tree falls toward the player.
        if (config.fallDirection == BribelorConfig.FallDirection.TOWARD) {
            dx = -dx;
            dz = -dz;
        }

        /* Wplyw pochylenia drzewa na kierunek upadku (ADV) */
        if (config.adv() && config.naturalLean > 0) {
            // Adds up to 0.8 × naturalLean times the lean vector, whose length is at most 1, then
            // renormalises; the length check skips the division when the two cancel out.
            double[] lean = leanOf(shape);
            dx += lean[0] * config.naturalLean * 0.8;
            dz += lean[1] * config.naturalLean * 0.8;
            double l = Math.sqrt(dx * dx + dz * dz);
            if (l > 0.0001) {
                dx /= l;
                dz /= l;
            }
        }
        /* Odrobina losowosci kierunku; wiatr (ADV) ja zwieksza. */
        double wobble = (serverLevel.getRandom().nextDouble() - 0.5)
                * (0.25 + (config.adv() ? config.windStrength * 1.2 : 0.0));
        // A standard 2D rotation by wobble, which keeps the vector at unit length.
        double fdx = dx * Math.cos(wobble) - dz * Math.sin(wobble);
        double fdz = dx * Math.sin(wobble) + dz * Math.cos(wobble);

        // fell gets its own copy, so the damage applied below does not change the stack it holds.
        ItemStack toolCopy = tool.copy();
        fell(serverLevel, base, result, fdx, fdz, toolCopy, player.isCreative(), serverPlayer, 0, cutY);

        if (!player.isCreative()) {
            /* zuzycie per kloda, minus ciosy juz zaliczone narzedziu */
            int damage = shape.logCount() * Math.max(0, config.toolDamagePerLog) - hitsDone;
            if (damage > 0 && tool.isDamageableItem()) {
                /* nigdy nie niszczymy narzedzia calkowicie */
                int left = tool.getMaxDamage() - tool.getDamageValue() - 1;
                damage = Math.min(damage, left);
                if (damage > 0) {
                    tool.hurtAndBreak(damage, player, EquipmentSlot.MAINHAND);
                }
            }
            player.causeFoodExhaustion(0.005f * shape.logCount());
        }
        return false;
    }

    /** Suma naciec na wszystkich klodach drzewa. */
    public static int chopsDone(Level level, BlockPos base, TreeShape shape) {
        // Reads each log's current world state, so notches spread over several logs of one tree
        // all count toward its progress.
        int total = 0;
        for (TreeShape.Entry e : shape.entries()) {
            if (!e.log()) {
                continue;
            }
            total += NotchedLogBlock.chops(level.getBlockState(base.offset(e.x(), e.y(), e.z())));
        }
        return total;
    }

    /**
     * Poziom ciecia (wzgledem podstawy): najnizsza nacieta kloda ponizej
     * trafionej, a gdy takiej nie ma - wysokosc trafienia.
     */
    private static int cutLayer(Level level, BlockPos base, TreeShape shape, BlockPos hit) {
        // The result is relative to base. Because y shrinks each time a match is found, the loop
        // ends at the lowest notched log below the hit whatever the entry order is. Example: hit
        // at 3 with notches at 2 and 1 gives 1.
        int y = hit.getY() - base.getY();
        for (TreeShape.Entry e : shape.entries()) {
            if (e.log() && e.y() < y && level.getBlockState(base.offset(e.x(), e.y(), e.z()))
                    .is(Bribelor.NOTCHED_LOG)) {
                y = e.y();
            }
        }
        return y;
    }

    /** Trafiona kloda, a gdy jest juz w pelni nacieta - najblizsza, ktora nie jest. */
    private static BlockPos chopTarget(Level level, BlockPos base, TreeShape shape, BlockPos hit) {
        // MAX_CHOPS is the highest CHOPS value; carve() never raises it past that.
        if (NotchedLogBlock.chops(level.getBlockState(hit)) < NotchedLogBlock.MAX_CHOPS) {
            return hit;
        }
        // Returns null when every log of the shape is fully notched.
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (TreeShape.Entry e : shape.entries()) {
            if (!e.log()) {
                continue;
            }
            BlockPos p = base.offset(e.x(), e.y(), e.z());
            if (NotchedLogBlock.chops(level.getBlockState(p)) >= NotchedLogBlock.MAX_CHOPS) {
                continue;
            }
            /* preferujemy ta sama wysokosc co trafiony, potem blizsza */
            double d = p.distSqr(hit) + Math.abs(p.getY() - hit.getY()) * 0.5;
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** Nacina klode: zwieksza licznik naciec albo zamienia zwykla klode na nacieta. */
    private static void carve(ServerLevel level, BlockPos pos) {
        // A notched log gains one notch up to MAX_CHOPS; a plain log is swapped for a fresh
        // notched log.
        BlockState current = level.getBlockState(pos);
        if (current.is(Bribelor.NOTCHED_LOG)) {
            int chops = current.getValue(NotchedLogBlock.CHOPS);
            if (chops < NotchedLogBlock.MAX_CHOPS) {
                level.setBlock(pos, current.setValue(NotchedLogBlock.CHOPS, chops + 1), Block.UPDATE_ALL);
            }
            // Updates are queued even when the count was already at its maximum.
            resendLater(level, pos);
            return;
        }
        /* nacieta kloda pamieta oryginalny blok w swoim block entity */
        // current was read before setBlock; after it the position holds the notched log.
        level.setBlock(pos, Bribelor.NOTCHED_LOG.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof NotchedLogBlockEntity be) {
            be.setOriginal(current);
            // Sends the block again after the original is stored, so clients get the block entity
            // data along with the swap.
            BlockState s = level.getBlockState(pos);
            level.sendBlockUpdated(pos, s, s, Block.UPDATE_ALL);
        }
        resendLater(level, pos);
    }

    /**
     * A delayed block update for one position, due at the given game time of that level.
     */
    private record Resend(ServerLevel level, BlockPos pos, long due) {
    }

    /**
     * One static list holds entries from every level, and they are removed only in tickResend.
     */
    private static final List<Resend> RESEND = new ArrayList<>();

    /** Ponowne wyslanie stanu nacietej klody klientom po 3 i 12 tickach. */
    private static void resendLater(ServerLevel level, BlockPos pos) {
        // Each carve queues two resends, 3 and 12 game ticks after the current time of that level.
        long now = level.getGameTime();
        RESEND.add(new Resend(level, pos.immutable(), now + 3));
        RESEND.add(new Resend(level, pos.immutable(), now + 12));
    }

    public static void tickResend(MinecraftServer server) {
        if (RESEND.isEmpty()) {
            return;
        }
        // Each entry is compared against the time of its own level. Due entries are always
        // removed, and only resent if the block is still a notched log, so chopped or replaced
        // logs drop out.
        RESEND.removeIf(r -> {
            if (r.level().getGameTime() < r.due()) {
                return false;
            }
            BlockState s = r.level().getBlockState(r.pos());
            if (s.is(Bribelor.NOTCHED_LOG)) {
                r.level().sendBlockUpdated(r.pos(), s, s, Block.UPDATE_ALL);
            }
            return true;
        });
    }

    /**
     * Ciosy potrzebne w stylu CARVE: rosna logarytmicznie z liczba klod.
     */
    public static int carveChops(TreeShape shape, BribelorConfig config) {
        // Example: 20 logs with multiplier 1 gives 1 + 10·ln(3) ≈ 11.99, which rounds to 12; the
        // result is clamped to 1..60.
        double n = shape.logCount();
        double chops = (1.0 + 10.0 * Math.log(1.0 + n / 10.0)) * config.chopHitsMultiplier;
        return Mth.clamp((int) Math.round(chops), 1, 60);
    }

    /** Pochylenie drzewa: przesuniecie srodka masy (klody waza 3x) wzgledem pnia, dlugosc najwyzej 1. */
    private static double[] leanOf(TreeShape shape) {
        // Entry coordinates are relative to base, so the weighted mean is the offset of the tree's
        // centre from its trunk.
        double sx = 0;
        double sz = 0;
        double mass = 0;
        for (TreeShape.Entry e : shape.entries()) {
            double m = e.log() ? 3.0 : 1.0;
            sx += e.x() * m;
            sz += e.z() * m;
            mass += m;
        }
        if (mass <= 0) {
            return new double[]{0, 0};
        }
        double cx = sx / mass;
        double cz = sz / mass;
        double len = Math.sqrt(cx * cx + cz * cz);
        // The length grows linearly and reaches 1 at an offset of 2 blocks. Example: centre (1,0)
        // scales by 0.5 to (0.5,0), and (4,0) scales to (1,0). The max guard avoids dividing by
        // zero.
        double scale = Math.min(1.0, len / 2.0) / Math.max(len, 0.0001);
        return new double[]{cx * scale, cz * scale};
    }

    /**
     * Ciosy potrzebne w stylu NOTCH: zaleza od wielkosci drzewa, liczby klod
     * u podstawy i szybkosci narzedzia.
     */
    public static int requiredHits(ItemStack tool, BlockState state, TreeShape shape,
                                   int bottomCount, BribelorConfig config) {
        // Speed is at least 1, so a tool that is slow on this log still gives a finite count.
        float speed = Math.max(1.0f, tool.getDestroySpeed(state));
        /* wieksze i grubsze drzewo = wiecej uderzen */
        double difficulty = 2.0 + shape.logCount() / 8.0 + (bottomCount - 1) * 1.5;
        double hits = difficulty * 6.0 / (speed + 2.0) * config.chopHitsMultiplier;
        return Mth.clamp((int) Math.round(hits), 1, 40);
    }

    private static Component progressMessage(int hits, int required) {
        StringBuilder bar = new StringBuilder();
        // Example: 3 of 8 hits gives round(3.75) = 4 filled cells out of 10.
        int filled = (int) Math.round(10.0 * hits / required);
        for (int i = 0; i < 10; i++) {
            bar.append(i < filled ? '\u2588' : '\u2591');
        }
        return Component.translatable("bribelor.chop.progress", bar.toString(), hits, required);
    }

    /** Cios siekiery: dzwiek klody + wiory odpadajace z miejsca uderzenia. */
    private static void chopEffects(ServerLevel level, ServerPlayer player,
                                    BlockPos pos, BlockState state, double dx, double dz) {
        /* dzwiek i czasteczki zniszczenia bloku */
        level.levelEvent(player, 2001, pos, Block.getId(state));
        // Moves the chips back along the fall vector, toward the player, so they appear on the
        // struck face.
        double x = pos.getX() + 0.5 - dx * 0.55;
        double z = pos.getZ() + 0.5 - dz * 0.55;
        // 8 chips scaled by chopParticles, for example 0.5 gives 4; a value of 0 or below sends
        // none.
        int chips = (int) Math.round(8.0 * Bribelor.CONFIG.chopParticles);
        if (chips > 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    x, pos.getY() + 0.45, z, chips, 0.15, 0.2, 0.15, 0.08);
        }
    }

    /** Blok(i) tworzace podstawe pnia (y=0). Co najmniej jeden. */
    public static List<BlockPos> bottomLogs(BlockPos base, TreeShape shape) {
        // Falls back to base when no log entry sits at y=0, so the list is never empty and get(0)
        // is always valid.
        List<BlockPos> list = new ArrayList<>();
        for (TreeShape.Entry e : shape.entries()) {
            if (e.log() && e.y() == 0) {
                list.add(base.offset(e.x(), 0, e.z()));
            }
        }
        if (list.isEmpty()) {
            list.add(base);
        }
        // Sorting by x then z keeps the same first element between hits, which keeps the
        // ChopTracker key stable.
        list.sort(Comparator.<BlockPos>comparingInt(p -> p.getX())
                .thenComparingInt(p -> p.getZ()));
        return list;
    }

    /**
     * Scina drzewo: zdejmuje pnie ze swiata, spawnuje {@link FallingTreeEntity}
     * i zostawia stump. Strona serwera.
     *
     * @return utworzona encja lub null w trybie DROP.
     */
    public static FallingTreeEntity fell(ServerLevel level, BlockPos base, TreeScanner.Result result,
                                         double dirX, double dirZ, ItemStack tool,
                                         boolean creative, ServerPlayer player, int dominoDepth) {
        // Passes cutY -1, which means the tree falls from its base with no cut layer.
        return fell(level, base, result, dirX, dirZ, tool, creative, player, dominoDepth, -1);
    }

    /** cutY - poziom ciecia liniowego (y >= 0) albo -1 gdy scinamy od podstawy. */
    public static FallingTreeEntity fell(ServerLevel level, BlockPos base, TreeScanner.Result result,
                                         double dirX, double dirZ, ItemStack tool,
                                         boolean creative, ServerPlayer player, int dominoDepth, int cutY) {
        BribelorConfig config = Bribelor.CONFIG;
        TreeShape full = result.shape();
        List<BlockPos> bottom = bottomLogs(base, full);

        /* 1. Tryb STUMP: najnizsza warstwa zostaje w swiecie jako pniak. */
        boolean stump = config.stumpMode == BribelorConfig.StumpMode.STUMP;
        // If the layers left above the stump hold no logs, stump mode is dropped and the whole
        // tree falls.
        TreeShape shape = stump ? full.withoutBelow(1) : full;
        if (shape.logCount() == 0) {
            stump = false;
            shape = full;
        }
        int pivotY = stump ? 1 : 0;

        /* 1b. Ciecie na poziomie cutY: spada tylko czesc powyzej, bez nacietych klod. */
        boolean cut = false;
        // A cut at layer 0 in stump mode is left to the stump path. The kept part holds entries
        // above cutY, minus notched logs, which are handed out as items below.
        if (cutY >= 0 && !(stump && cutY == 0)) {
            List<TreeShape.Entry> kept = new ArrayList<>();
            for (TreeShape.Entry e : full.withoutBelow(cutY + 1).entries()) {
                if (e.log() && level.getBlockState(base.offset(e.x(), e.y(), e.z()))
                        .is(Bribelor.NOTCHED_LOG)) {
                    continue;
                }
                kept.add(e);
            }
            TreeShape above = new TreeShape(kept);
            // If no logs are left above the cut, the earlier shape and pivot stay in use.
            if (above.logCount() > 0) {
                cut = true;
                stump = false;
                shape = above;
                pivotY = cutY;
            }
        }
        if (cut) {
            /* Klody na poziomie ciecia oraz naciete klody powyzej usuwamy
               i oddajemy jako przedmioty. */
            for (TreeShape.Entry e : full.entries()) {
                if (!e.log() || e.y() < cutY) {
                    continue;
                }
                BlockPos p = base.offset(e.x(), e.y(), e.z());
                BlockState current = level.getBlockState(p);
                boolean fresh = e.y() == cutY && !current.is(Bribelor.NOTCHED_LOG);
                if (!fresh && !current.is(Bribelor.NOTCHED_LOG)) {
                    continue;
                }
                if (!current.is(Bribelor.TREE_LOGS)) {
                    continue;
                }
                BlockState original = NotchedLogBlock.original(level, p, current);
                level.levelEvent(null, 2001, p,
                        Block.getId(NotchedLogBlock.stripped(original)));
                // Replacing the block with the legacy block of its fluid state keeps water at
                // waterlogged positions and otherwise leaves air.
                level.setBlock(p, current.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
                if (!creative) {
                    Block.popResource(level, p, new ItemStack(original.getBlock()));
                }
            }
        }

        /* Tryb DROP: drzewo od razu rozpada sie na przedmioty, bez encji. */
        if (config.fellMode == BribelorConfig.FellMode.DROP) {
            dropTree(level, base, result, shape, bottom, stump, cut, tool, creative, player);
            if (player != null) {
                BribelorProgress.onTreeFelled(player, full, bottom.size(), 0);
            }
            return null;
        }

        /* 2. Ule: wypuszczamy pszczoly zanim zniknie drzewo; przy angryBees
           dostaja gracza jako cel. */
        int hivesWithBees = 0;
        // Only nonempty hives are counted, and they are emptied before step 6 clears their blocks;
        // angryBees passes the player as the bees' target.
        for (TreeShape.Entry e : shape.entries()) {
            // ATTACHED marks hive entries; the bees must leave before the block is cleared in
            // step 6.
            if (e.kind() != TreeShape.ATTACHED) {
                continue;
            }
            BlockPos p = base.offset(e.x(), e.y(), e.z());
            if (level.getBlockEntity(p) instanceof BeehiveBlockEntity hive) {
                if (!hive.isEmpty()) {
                    hivesWithBees++;
                }
                hive.emptyAllLivingFromHive(config.angryBees ? player : null, e.state(),
                        BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
            }
        }

        /* 3. Osniezone drzewo: lezal na nim snieg albo biom przy koronie
           jest dosc zimny na snieg. */
        boolean snowy = !result.snowLayers().isEmpty()
                || level.getBiome(base.above(Math.max(1, full.height() - 1))).value()
                        .coldEnoughToSnow(base.above(full.height()), level.getSeaLevel());

        /* 4. Zdejmujemy warstwy sniegu lezace na drzewie. */
        for (BlockPos p : result.snowLayers()) {
            if (level.getBlockState(p).is(Blocks.SNOW)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        /* 5. Encja spadajacego drzewa; przy cieciu ksztalt obnizamy tak,
           by najnizsza kloda siedziala tuz nad poziomem ciecia. */
        TreeShape falling = shape;
        // Example: cutY 2 with notched logs at 3 and 4 removed leaves the lowest kept log at 5, so
        // drop is 3 and that log moves to cutY; startDrop is given the same offset.
        int drop = 0;
        if (cut) {
            int lowest = Integer.MAX_VALUE;
            for (TreeShape.Entry e : shape.entries()) {
                if (e.log()) {
                    lowest = Math.min(lowest, e.y());
                }
            }
            drop = Math.max(1, lowest - cutY);
            List<TreeShape.Entry> moved = new ArrayList<>();
            for (TreeShape.Entry e : shape.entries()) {
                moved.add(new TreeShape.Entry(e.state(), e.x(), e.y() - drop, e.z(), e.kind()));
            }
            falling = new TreeShape(moved);
        }
        FallingTreeEntity tree = FallingTreeEntity.create(level, base, falling, full,
                (float) dirX, (float) dirZ, pivotY, tool, creative, player, dominoDepth,
                snowy && config.snowEffects);
        if (cut) {
            tree.startDrop(drop);
        }

        /* 6. Czyszczenie swiata */
        for (TreeShape.Entry e : shape.entries()) {
            BlockPos p = base.offset(e.x(), e.y(), e.z());
            BlockState current = level.getBlockState(p);
            level.setBlock(p, current.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        }
        // The stump goes only on base positions whose resolved state is a log and not a notched
        // log.
        if (stump) {
            for (BlockPos p : bottom) {
                BlockState log = NotchedLogBlock.original(level, p, level.getBlockState(p));
                if (log.is(Bribelor.TREE_LOGS) && !log.is(Bribelor.NOTCHED_LOG)) {
                    level.setBlock(p, Bribelor.STUMP.defaultBlockState(), Block.UPDATE_ALL);
                    if (level.getBlockEntity(p) instanceof StumpBlockEntity be) {
                        be.setLog(log);
                        level.sendBlockUpdated(p, Bribelor.STUMP.defaultBlockState(),
                                Bribelor.STUMP.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        level.addFreshEntity(tree);

        /* 7. Dzwiek scinania i wiory; przy cieciu wiory z okorowanej klody. */
        BlockState baseState = full.entries().stream().filter(TreeShape.Entry::log)
                .reduce((a, b) -> b).map(TreeShape.Entry::state)
                .orElse(Blocks.OAK_LOG.defaultBlockState());
        BlockPos crack = cut ? base.above(cutY) : base;
        BlockState chips = cut ? NotchedLogBlock.stripped(baseState) : baseState;
        level.playSound(null, crack.getX() + 0.5, crack.getY() + 0.5, crack.getZ() + 0.5,
                baseState.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.2f, 0.7f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, chips),
                crack.getX() + 0.5, crack.getY() + 0.6, crack.getZ() + 0.5,
                30, 0.35, 0.3, 0.35, 0.15);

        if (player != null) {
            BribelorProgress.onTreeFelled(player, full, bottom.size(), hivesWithBees);
        }
        return tree;
    }

    /**
     * Tryb DROP: drzewo od razu zamienia sie w przedmioty, a na miejscu
     * podstawy zostaje pniak albo nowe sadzonki.
     */
    private static void dropTree(ServerLevel level, BlockPos base, TreeScanner.Result result,
                                 TreeShape shape, List<BlockPos> bottom, boolean stump,
                                 boolean cut, ItemStack tool, boolean creative, ServerPlayer player) {
        BribelorConfig config = Bribelor.CONFIG;
        // Replanting is skipped for a cut tree, since the trunk stays standing.
        boolean replant = config.stumpMode == BribelorConfig.StumpMode.REPLANT && !cut;
        List<ItemStack> saplings = new ArrayList<>();

        /* zdejmujemy warstwy sniegu lezace na drzewie */
        for (BlockPos p : result.snowLayers()) {
            if (level.getBlockState(p).is(Blocks.SNOW)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        int leafFx = 0;
        BlockState logSound = null;
        for (TreeShape.Entry e : shape.entries()) {
            BlockPos p = base.offset(e.x(), e.y(), e.z());
            BlockState current = level.getBlockState(p);
            if (current.isAir()) {
                continue;
            }
            // STAY skips leaves completely, so they stay in the world and no saplings come from
            // them.
            if (e.leaf()) {
                if (config.dropLeaves == BribelorConfig.DropLeaves.STAY) {
                    continue;
                }
                if (config.dropLeaves == BribelorConfig.DropLeaves.DROP || replant) {
                    for (ItemStack drop : Block.getDrops(current, level, p, null, player, tool)) {
                        /* najwyzej jedna sadzonka na kazda klode podstawy */
                        if (replant && saplings.size() < bottom.size()
                                && drop.getItem() instanceof BlockItem bi
                                && bi.getBlock() instanceof SaplingBlock) {
                            saplings.add(drop.split(1));
                        }
                        if (!drop.isEmpty() && !creative && config.dropLeaves == BribelorConfig.DropLeaves.DROP) {
                            Block.popResource(level, p, drop);
                        }
                    }
                }
                // Effects are shown for every fifth leaf only (0, 5, 10…).
                if (leafFx++ % 5 == 0) {
                    level.levelEvent(null, 2001, p, Block.getId(current));
                }
            } else {
                if (level.getBlockEntity(p) instanceof BeehiveBlockEntity hive) {
                    hive.emptyAllLivingFromHive(config.angryBees ? player : null, current,
                            BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
                }
                if (!creative) {
                    // Logs and attached blocks drop their normal loot using the block entity and
                    // tool, except in creative.
                    Block.dropResources(current, level, p, level.getBlockEntity(p), player, tool);
                }
                // Notched blocks use their stripped original for particles; the last log handled
                // sets the break sound.
                BlockState look = NotchedLogBlock.original(level, p, current);
                if (current.is(Bribelor.NOTCHED_LOG)) {
                    look = NotchedLogBlock.stripped(look);
                }
                if (e.log()) {
                    logSound = look;
                }
                level.levelEvent(null, 2001, p, Block.getId(look));
            }
            level.setBlock(p, current.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        }
        if (logSound != null) {
            level.playSound(null, base.getX() + 0.5, base.getY() + 1.0, base.getZ() + 0.5,
                    logSound.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.3f, 0.6f);
        }
        // In stump mode the base layer was kept out of shape, so its logs are still in place to
        // become stumps.
        if (stump) {
            for (BlockPos p : bottom) {
                BlockState log = NotchedLogBlock.original(level, p, level.getBlockState(p));
                if (log.is(Bribelor.TREE_LOGS) && !log.is(Bribelor.NOTCHED_LOG)) {
                    level.setBlock(p, Bribelor.STUMP.defaultBlockState(), Block.UPDATE_ALL);
                    if (level.getBlockEntity(p) instanceof StumpBlockEntity be) {
                        be.setLog(log);
                        level.sendBlockUpdated(p, Bribelor.STUMP.defaultBlockState(),
                                Bribelor.STUMP.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        } else if (replant) {
            /* Sadzonki trafiaja po kolei na miejsca klod podstawy,
               reszta wypada jako przedmioty. */
            for (int i = 0; i < bottom.size() && i < saplings.size(); i++) {
                BlockPos p = bottom.get(i);
                ItemStack sapling = saplings.get(i);
                Block seed = ((BlockItem) sapling.getItem()).getBlock();
                BlockState plant = seed.defaultBlockState();
                if (level.getBlockState(p).canBeReplaced() && plant.canSurvive(level, p)) {
                    level.setBlock(p, plant, Block.UPDATE_ALL);
                    sapling.shrink(1);
                }
            }
            if (!creative) {
                // Unplanted saplings drop at base unless the player is in creative.
                for (ItemStack left : saplings) {
                    if (!left.isEmpty()) {
                        Block.popResource(level, base, left);
                    }
                }
            }
        }
    }

    /**
     * Czy gracz moze zlamac CALE drzewo. Recznie odpalamy te same sprawdzenia
     * i eventy co serwer przy niszczeniu bloku.
     * Zeby uniknac rekurencji z wlasnych uprawnien - sprawdzamy swoja flaga.
     * {@code hit} is the block the player broke, or null when no block was hit.
     */
    public static boolean mayBreakWholeTree(ServerLevel level, ServerPlayer player,
                                            BlockPos base, BlockPos hit, TreeShape shape) {
        // The finally block resets CHECKING on every exit, including an early false or an
        // exception.
        CHECKING.set(Boolean.TRUE);
        try {
            for (TreeShape.Entry e : shape.entries()) {
                BlockPos p = base.offset(e.x(), e.y(), e.z());
                // Each position, the hit one included, must pass the level's interaction check and
                // the game-mode restriction; the first failure returns false.
                if (!level.mayInteract(player, p)) {
                    return false;
                }
                if (player.blockActionRestricted(level, p, player.gameMode())) {
                    return false;
                }
                // The hit position is not given to the break-event listeners, while every other
                // position is.
                if (p.equals(hit)) {
                    continue;
                }
                BlockState s = level.getBlockState(p);
                if (!PlayerBlockBreakEvents.BEFORE.invoker()
                        .beforeBlockBreak(level, player, p, s, level.getBlockEntity(p))) {
                    return false;
                }
            }
            return true;
        } finally {
            CHECKING.set(Boolean.FALSE);
        }
    }
}
