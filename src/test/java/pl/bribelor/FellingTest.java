/*
 * Runs whole felling jobs as a player would: gameMode.destroyBlock on a log starts a chop in the
 * style set on Bribelor.CONFIG, and server ticks then carry any FallingTreeEntity through its
 * phases. Each test builds a fresh TestWorld first, which resets the shared config, the disabled
 * players and the chop progress, and only then sets config fields, so that order must hold. The
 * results are read back from blocks, dropped items, the tree's shape, tool wear, exhaustion, stats
 * and advancements.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;

import org.junit.jupiter.api.Test;

import pl.bribelor.BribelorConfig.AfterFall;
import pl.bribelor.BribelorConfig.ChopStyle;
import pl.bribelor.BribelorConfig.DropLeaves;
import pl.bribelor.BribelorConfig.FellMode;
import pl.bribelor.BribelorConfig.StumpMode;
import pl.bribelor.FallingTreeEntity.Phase;

/** Felling jobs driven as a player: breaking with gameMode.destroyBlock and ticking the server. */
class FellingTest {

    @Test
    void fellsAtOnceInInstantStyleAndInCreative() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        BlockPos first = w.oak(0, 0, 5);
        // The oak's blocks are counted before felling, so the falling shape must hold exactly
        // these and nothing more.
        int oakBlocks = w.count(Blocks.OAK_LOG) + w.count(Blocks.OAK_LEAVES);
        ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
        // In INSTANT style one break fells the whole oak: a shape of 5 logs, no oak blocks left
        // standing, wear 5 (one per log) and exhaustion 0.005 * 5 = 0.025.
        p.gameMode.destroyBlock(first);
        assertEquals(1, w.trees().size());
        assertEquals(5, w.trees().get(0).getShape().logCount());
        assertEquals(oakBlocks, w.trees().get(0).getShape().size(), "exactly the oak's blocks");
        assertEquals(0, w.count(Blocks.OAK_LOG) + w.count(Blocks.OAK_LEAVES));
        assertEquals(5, p.getMainHandItem().getDamageValue(), "one wear per log");
        assertEquals(0.005f * 5, p.foodExhaustion, 1e-6f, "exhaustion per log");

        BlockPos second = w.darkOak(9, 0);
        int darkBlocks = w.count(Blocks.DARK_OAK_LOG) + w.count(Blocks.DARK_OAK_LEAVES);
        // CARVE is set, yet in creative the dark oak still falls at once with no notched logs
        // left; the hit is on its east trunk column and the axe's wear stays at 5.
        Bribelor.CONFIG.chopStyle = ChopStyle.CARVE;
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        p.setPos(5.5, TestWorld.GROUND + 1, 0.5);
        p.gameMode.destroyBlock(second.east());
        assertEquals(2, w.trees().size());
        assertEquals(darkBlocks, w.trees().get(1).getShape().size(), "exactly the 2x2 dark oak's blocks");
        assertEquals(0, w.count(Blocks.DARK_OAK_LOG) + w.count(Blocks.DARK_OAK_LEAVES) + w.count(Bribelor.NOTCHED_LOG));
        assertEquals(5, p.getMainHandItem().getDamageValue(), "no wear in creative");
    }

    @Test
    void refusalsBreakOnlyTheHitLog() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        BlockPos oak = w.oak(0, 0, 5);
        BlockPos guarded = oak.above(3);
        // This listener refuses the break of one log three above the base, in this level only; the
        // fourth, empty refusal below relies on it.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> level != w.level || !pos.equals(guarded));
        ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
        // Four cases that must keep the tree standing: sneaking, a stick instead of an axe, the
        // feature toggled off by payload, and the guarded log inside the tree.
        List<Runnable> refusals = List.of(
                () -> p.setShiftKeyDown(true),
                () -> p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK)),
                () -> ServerPlayNetworking.receive(p, new ToggleBribelorPayload(false)),
                () -> { });
        for (Runnable refusal : refusals) {
            // Each round first restores the allowed state: standing, axe in hand and the feature
            // toggled on.
            p.setShiftKeyDown(false);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
            ServerPlayNetworking.receive(p, new ToggleBribelorPayload(true));
            refusal.run();
            // The hit log itself still breaks and returns true; only the felling is refused, so
            // the log above stays.
            assertTrue(p.gameMode.destroyBlock(oak));
            assertTrue(w.trees().isEmpty());
            assertEquals(Blocks.AIR, w.at(oak));
            assertEquals(Blocks.OAK_LOG, w.at(oak.above()));
            // The base log is put back for the next round, so the four rounds drop 4 log items.
            w.set(oak, Blocks.OAK_LOG);
        }
        assertEquals(4, w.items(Blocks.OAK_LOG));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        // A lone log with nothing above it and a ring of logs are not felled: each break removes
        // only the hit block.
        BlockPos lone = new BlockPos(8, TestWorld.GROUND + 1, 8);
        w.set(lone, Blocks.OAK_LOG);
        w.logHouse(-12, -12);
        assertTrue(p.gameMode.destroyBlock(lone));
        assertTrue(p.gameMode.destroyBlock(new BlockPos(-12, TestWorld.GROUND + 1, -12)));
        assertTrue(w.trees().isEmpty());
        // The ring is 16 logs per layer over 3 layers, 48, less the broken one gives 47; with the
        // oak's 5 that makes 52.
        assertEquals(5 + 47, w.count(Blocks.OAK_LOG), "the oak and the house but its broken log stay");

        Bribelor.CONFIG.chopStyle = ChopStyle.CARVE;
        // A second oak, whose base is guarded, stands at z -8; carving two logs up is refused too,
        // so no notch appears and the base stays a log.
        BlockPos guardedBase = w.oak(0, -8, 5);
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> level != w.level || !pos.equals(guardedBase));
        assertTrue(p.gameMode.destroyBlock(guardedBase.above(2)), "carving higher up still asks for the base");
        assertEquals(Blocks.OAK_LOG, w.at(guardedBase));
        assertEquals(0, w.count(Bribelor.NOTCHED_LOG));
    }

    @Test
    void notchChoppingShowsProgressFallsOnTheLastHitAndResetsWhenIdle() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopStyle = ChopStyle.NOTCH;
        Bribelor.CONFIG.chopResetSeconds = 5;
        BlockPos oak = w.oak(0, 0, 5);
        ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.WOODEN_AXE);
        // A wooden axe needs four hits here; the first returns false because the log is notched
        // rather than broken.
        assertFalse(p.gameMode.destroyBlock(oak));
        assertEquals("Chopping \u2588\u2588\u2588\u2591\u2591\u2591\u2591\u2591\u2591\u2591 1/4", lastMessage(p));
        // Crack stage is 9 * 1/4 = 2.25, stored as 2.
        assertEquals(List.of(2), List.copyOf(w.level.destroyProgress.values()), "crack stage 9 * 1/4");
        // chopResetSeconds 5 is 100 ticks; 20 ticks more of idling must clear the crack and
        // restart the count at 1/4.
        w.tick(5 * 20 + 20);
        assertTrue(w.level.destroyProgress.isEmpty());
        for (int hit = 1; hit <= 3; hit++) {
            p.gameMode.destroyBlock(oak);
            assertTrue(lastMessage(p).endsWith(" " + hit + "/4"), "idle progress was reset");
        }
        assertTrue(w.trees().isEmpty());
        // The fourth hit fells the tree and clears its crack marks.
        p.gameMode.destroyBlock(oak);
        assertEquals(1, w.trees().size());
        assertTrue(w.level.destroyProgress.isEmpty());
    }

    @Test
    void carvingNotchesLogsKeepsTheOriginalAndFallsCutAtTheNotchedLayer() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopHitsMultiplier = 2;
        BlockPos oak = w.oak(0, 0, 5);
        BlockPos hit = oak.above(2);
        ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
        // With a multiplier of 2 this 5-log oak needs 10 chops in all.
        assertEquals(10, TreeFeller.carveChops(TreeScanner.scan(w.level, oak, Bribelor.CONFIG).shape(), Bribelor.CONFIG));
        // Hits 1 to 7 land on the log two up and raise its chop count one by one.
        for (int chops = 1; chops <= 7; chops++) {
            p.gameMode.destroyBlock(hit);
            assertEquals(chops, NotchedLogBlock.chops(w.level.getBlockState(hit)));
        }
        NotchedLogBlockEntity be = (NotchedLogBlockEntity) w.level.getBlockEntity(hit);
        assertSame(Blocks.OAK_LOG.defaultBlockState(), be.getOriginal());
        // Hits 8 and 9 go to the log above once the hit log is full, leaving it at 2 chops; the
        // 10th (7 + 2 + 1) fells.
        p.gameMode.destroyBlock(hit);
        p.gameMode.destroyBlock(hit);
        assertEquals(2, NotchedLogBlock.chops(w.level.getBlockState(hit.above())), "a full log passes chops on");
        assertTrue(w.trees().isEmpty());
        p.gameMode.destroyBlock(hit);
        assertEquals(1, w.trees().size());
        assertEquals(1, w.trees().get(0).getShape().logCount(), "only the log above the notches falls");
        // Only the top log falls; the two notched logs become air, each dropping its original oak
        // log, and the two below them stay.
        assertEquals(List.of(Blocks.OAK_LOG, Blocks.OAK_LOG, Blocks.AIR, Blocks.AIR),
                List.of(w.at(oak), w.at(oak.above()), w.at(hit), w.at(hit.above())));
        assertEquals(2, w.items(Blocks.OAK_LOG), "notched logs drop their original");
    }

    @Test
    void theTreeCreaksFallsLandsAndEndsAsTheConfigSays() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        Bribelor.CONFIG.stumpMode = StumpMode.STUMP;
        BlockPos oak = w.oak(0, 0, 6);
        // The poppy and the victim stand east of the trunk, on the side away from the chopper,
        // where the tree is expected to land.
        BlockPos poppy = new BlockPos(5, TestWorld.GROUND + 1, 0);
        w.set(poppy, Blocks.POPPY);
        ServerPlayer victim = w.player("Victim", 3.5, 0.5, null);
        w.player("Chopper", -3.5, 0.5, Items.IRON_AXE).gameMode.destroyBlock(oak);
        FallingTreeEntity tree = w.trees().get(0);
        List<Phase> phases = new ArrayList<>(List.of(tree.getPhase()));
        // Each change of phase is recorded while ticking for at most 400 ticks.
        assertTrue(w.tickUntil(() -> {
            if (phases.get(phases.size() - 1) != tree.getPhase()) phases.add(tree.getPhase());
            return tree.isLying();
        }, 400));
        assertEquals(List.of(Phase.CREAK, Phase.FALL, Phase.LANDED, Phase.SHATTER, Phase.LYING), phases);
        // The crown shattered and the base stays as a stump, so 5 of the 6 logs lie in the shape.
        assertEquals(5, tree.getShape().size(), "the crown shattered, the trunk lies");
        assertTrue(w.count(Bribelor.TRUNK_COLLIDER) >= 5);
        assertEquals(Blocks.AIR, w.at(poppy), "crushed");
        assertTrue(victim.getHealth() < 20, "hurt");
        assertSame(Blocks.OAK_LOG.defaultBlockState(), ((StumpBlockEntity) w.level.getBlockEntity(oak)).getLog());

        // The two other endings: LOG lays the 6 logs back as blocks and replants a sapling on the
        // base; SHATTER leaves 6 log items and, with no stump, air at the base.
        for (AfterFall after : List.of(AfterFall.LOG, AfterFall.SHATTER)) {
            w = new TestWorld();
            Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
            Bribelor.CONFIG.afterFall = after;
            Bribelor.CONFIG.stumpMode = after == AfterFall.LOG ? StumpMode.REPLANT : StumpMode.NONE;
            oak = w.oak(0, 0, 6);
            w.player("Chopper", -3.5, 0.5, Items.IRON_AXE).gameMode.destroyBlock(oak);
            // A final copy is needed because w is reassigned and the lambda may only capture
            // effectively final locals.
            TestWorld world = w;
            assertTrue(w.tickUntil(() -> world.trees().isEmpty(), 400));
            if (after == AfterFall.LOG) {
                assertEquals(6, w.count(Blocks.OAK_LOG), "laid as blocks");
                assertEquals(Blocks.OAK_SAPLING, w.at(oak), "replanted");
            } else {
                assertEquals(6, w.items(Blocks.OAK_LOG));
                assertEquals(Blocks.AIR, w.at(oak));
            }
        }
    }

    @Test
    void dropModeTurnsTheTreeIntoItemsWhereItStood() {
        // DROP mode turns the tree into items on the spot with no falling entity, for each leaf
        // option: STAY keeps the crown blocks, DROP leaves sticks or saplings, VANISH leaves
        // neither and its REPLANT puts a sapling on the base.
        for (DropLeaves leaves : DropLeaves.values()) {
            TestWorld w = new TestWorld();
            Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
            Bribelor.CONFIG.fellMode = FellMode.DROP;
            Bribelor.CONFIG.dropLeaves = leaves;
            Bribelor.CONFIG.stumpMode = leaves == DropLeaves.VANISH ? StumpMode.REPLANT : StumpMode.NONE;
            BlockPos oak = w.oak(0, 0, 5);
            int crown = w.count(Blocks.OAK_LEAVES);
            w.player("Chopper", -3.5, 0.5, Items.IRON_AXE).gameMode.destroyBlock(oak);
            assertTrue(w.trees().isEmpty());
            assertEquals(0, w.count(Blocks.OAK_LOG));
            assertEquals(5, w.items(Blocks.OAK_LOG), leaves.name());
            assertEquals(leaves == DropLeaves.STAY ? crown : 0, w.count(Blocks.OAK_LEAVES), leaves.name());
            int leafItems = w.items(Items.STICK) + w.items(Blocks.OAK_SAPLING);
            assertEquals(leaves == DropLeaves.DROP, leafItems > 0, leaves.name());
            assertEquals(leaves == DropLeaves.VANISH ? Blocks.OAK_SAPLING : Blocks.AIR, w.at(oak), leaves.name());
        }
    }

    @Test
    void stumpAndNotchedLogKeepTheirLogThroughAReloadAndDropIt() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.stumpMode = StumpMode.STUMP;
        BlockPos dark = w.darkOak(0, 0);
        BlockPos oak = w.oak(9, 9, 5);
        ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        p.gameMode.destroyBlock(dark);
        FallingTreeEntity tree = w.trees().get(0);
        // The dark oak is felled in creative and reloaded mid-fall; the reloaded entity is a new
        // object with an equal shape and still finishes falling.
        assertTrue(w.tickUntil(() -> tree.getPhase() == Phase.FALL, 100));
        w.level.reload();
        FallingTreeEntity loaded = w.trees().get(0);
        assertNotSame(tree, loaded);
        assertEquals(tree.getShape(), loaded.getShape());
        assertTrue(w.tickUntil(loaded::isLying, 400), "the reloaded tree goes on falling");

        p.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        // One survival hit in the default style leaves a notched log at the oak's base.
        p.gameMode.destroyBlock(oak);
        w.level.reload();
        // After a reload the stump and the notched log still pick as their original logs.
        assertEquals(Blocks.DARK_OAK_LOG.asItem(), Bribelor.STUMP.getCloneItemStack(w.level, dark, null, true).getItem());
        assertEquals(Blocks.OAK_LOG.asItem(), Bribelor.NOTCHED_LOG.getCloneItemStack(w.level, oak, null, true).getItem());
        // Sneaking keeps these breaks from felling anything, so each block breaks alone and drops
        // its one stored log.
        p.setShiftKeyDown(true);
        assertTrue(p.gameMode.destroyBlock(dark) && p.gameMode.destroyBlock(oak));
        assertEquals(1, w.items(Blocks.DARK_OAK_LOG));
        assertEquals(1, w.items(Blocks.OAK_LOG));
    }

    @Test
    void fellingCountsTheStatAndAwardsAdvancementsOnlyWhenTheyAreOn() {
        // Run once with advancements on and once off: the felled stat counts 1 either way, and
        // root and first_tree are awarded only when on.
        for (boolean on : new boolean[]{true, false}) {
            TestWorld w = new TestWorld();
            Bribelor.CONFIG.advancements = on;
            Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
            ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
            p.gameMode.destroyBlock(w.oak(0, 0, 5));
            assertEquals(1, p.getStats().getValue(Stats.CUSTOM.get(BribelorProgress.TREES_FELLED)));
            assertEquals(on ? Set.of(Bribelor.id("root"), Bribelor.id("first_tree")) : Set.of(),
                    p.getAdvancements().awarded.keySet());
        }
    }

    @Test
    void beesIsAwardedForANestWithBeesOnly() {
        // A nest beside the trunk holds 2 bees in the first run and none in the second; only the
        // run with bees awards the bees advancement.
        for (int bees : new int[]{2, 0}) {
            TestWorld w = new TestWorld();
            Bribelor.CONFIG.advancements = Bribelor.CONFIG.beeNests = Bribelor.CONFIG.angryBees = true;
            Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
            BlockPos oak = w.oak(0, 0, 5);
            w.set(oak.above().west(), Blocks.BEE_NEST);
            ((BeehiveBlockEntity) w.level.getBlockEntity(oak.above().west())).addBees(bees);
            ServerPlayer p = w.player("Chopper", -3.5, 0.5, Items.IRON_AXE);
            p.gameMode.destroyBlock(oak);
            assertEquals(bees > 0, p.getAdvancements().awarded.containsKey(Bribelor.id("bees")), bees + " bees");
        }
    }

    @Test
    void aColliderNoTreeOwnsRemovesItselfOnARandomTick() {
        TestWorld w = new TestWorld();
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        w.player("Chopper", -3.5, 0.5, Items.IRON_AXE).gameMode.destroyBlock(w.oak(0, 0, 5));
        FallingTreeEntity tree = w.trees().get(0);
        assertTrue(w.tickUntil(tree::isLying, 400));
        List<BlockPos> colliders = new ArrayList<>();
        // Colliders are looked for in layers 65 to 67 within 8 blocks of the trunk.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, 65, -8), new BlockPos(8, 67, 8))) {
            if (w.at(pos) == Bribelor.TRUNK_COLLIDER) colliders.add(pos.immutable());
        }
        assertFalse(colliders.isEmpty());
        // 3000 ticks leave every collider standing while the lying tree owns it.
        w.tick(3000);
        assertTrue(colliders.stream().allMatch(c -> w.at(c) == Bribelor.TRUNK_COLLIDER), "owned ones stay");
        tree.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        // Once the tree is removed the colliders have no owner; the 50000-tick cap leaves room for
        // random ticks to reach each one.
        assertTrue(w.tickUntil(() -> colliders.stream().noneMatch(c -> w.at(c) == Bribelor.TRUNK_COLLIDER), 50000));
    }

    private static String lastMessage(ServerPlayer p) {
        return p.overlayMessages.get(p.overlayMessages.size() - 1).getString();
    }
}
