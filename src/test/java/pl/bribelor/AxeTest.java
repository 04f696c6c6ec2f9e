/*
 * Exercises the mod's axe through real player calls on a fresh TestWorld. Holding use charges a
 * throw, and releasing it spawns a ThrownAxe that flies, hurts whoever it hits, sticks in the
 * ground and returns only to its thrower. Using the axe on one side of a fence toggles that side's
 * connection. Config fields on Bribelor.CONFIG are flipped between steps, so later checks depend
 * on the state the earlier ones left.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The axe: throwing it and tweaking fences with it. */
class AxeTest {

    @Test
    void aHeldAxeFliesHurtsAndComesBackWhileATapThrowsNothing() {
        TestWorld w = new TestWorld();
        ServerPlayer thrower = w.player("Thrower", 0.5, 0.5, Items.IRON_AXE);
        ServerPlayer target = w.player("Target", 6.5, 0.5, null);
        // Yaw -90 faces positive x, toward the target standing six blocks east at x 6.5.
        thrower.setYRot(-90);
        // Three ticks is too short a charge: releasing throws nothing and the axe stays in hand.
        charge(w, thrower, 3);
        assertTrue(thrown(w) == null && thrower.getMainHandItem().is(Items.IRON_AXE), "a tap throws nothing");

        // Thirty ticks of use is treated as a full charge, as the damage check below shows.
        charge(w, thrower, 30);
        ThrownAxe axe = thrown(w);
        assertTrue(thrower.getMainHandItem().isEmpty());
        // The use stat is counted once, against the iron axe rather than against the empty hand
        // left after the throw.
        assertEquals(1, thrower.getStats().getValue(Stats.ITEM_USED.get(Items.IRON_AXE)), "the axe's use, not air's");
        assertTrue(w.tickUntil(() -> target.getHealth() < 20, 10));
        // Full health 20 minus attack damage 9 leaves 11.
        assertEquals(20 - 9, target.getHealth(), 1e-4, "attack damage 9 at full charge");
        assertTrue(w.tickUntil(axe::isInGround, 60));
        // Spin is read at partial tick 1 before and after one more tick; once the axe is stuck the
        // two values must match.
        float spin = axe.getSpin(1);
        w.tick(1);
        assertEquals(spin, axe.getSpin(1), "stuck axes stop spinning");
        // The target, not the owner, is put on the axe and the level reloaded, so the axe has to
        // survive the reload and refuse pickup by another player; it is looked up again
        // afterwards.
        target.setPos(axe.getX(), axe.getY(), axe.getZ());
        w.level.reload();
        w.tick(1);
        axe = thrown(w);
        assertFalse(axe == null || axe.isRemoved(), "only its owner takes it");
        thrower.setPos(axe.getX(), axe.getY(), axe.getZ());
        w.tick(1);
        // The owner stepping onto it returns the axe to the main hand with one point of wear from
        // the throw.
        assertTrue(axe.isRemoved() && thrower.getMainHandItem().is(Items.IRON_AXE));
        assertEquals(1, thrower.getMainHandItem().getDamageValue());

        // With axeThrowSneak on, a standing use starts no charge, and a stick's use is checked to
        // start none either.
        Bribelor.CONFIG.axeThrowSneak = true;
        thrower.gameMode.useItem(thrower, w.level, thrower.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(thrower.isUsingItem(), "sneaking is required");
        target.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        target.gameMode.useItem(target, w.level, target.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertFalse(target.isUsingItem(), "other items keep their own use");

        Bribelor.CONFIG.axeThrowSneak = false;
        // In creative, a full charge leaves the damage value at the 1 from the earlier throw.
        thrower.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        charge(w, thrower, 30);
        assertEquals(1, thrower.getMainHandItem().getDamageValue(), "a creative throw keeps the axe, unworn");
    }

    @Test
    void aToggledFenceSideSurvivesNeighbourUpdatesUntilShiftRestoresIt() {
        TestWorld w = new TestWorld();
        // updateFromNeighbourShapes computes the connections before each fence is placed, so the
        // fence at x 1 joins the one to its west.
        BlockPos west = new BlockPos(0, TestWorld.GROUND + 1, 0);
        BlockPos fence = west.east();
        for (BlockPos p : new BlockPos[]{west, fence}) {
            w.level.setBlock(p, Block.updateFromNeighbourShapes(Blocks.OAK_FENCE.defaultBlockState(), w.level, p), Block.UPDATE_ALL);
        }
        // Stone to the east gives the fence an east connection that can be toggled.
        w.set(fence.east(), Blocks.STONE);
        assertTrue(east(w, fence) && w.level.getBlockState(fence).getValue(CrossCollisionBlock.WEST));
        ServerPlayer p = w.player("Builder", 1.5, 3.5, Items.IRON_AXE);
        // A hit on the east face, at x 1.9 inside the fence block, selects its east side.
        BlockHitResult eastSide = new BlockHitResult(new Vec3(1.9, 65.5, 0.5), Direction.EAST, fence, false);
        p.gameMode.useItemOn(p, w.level, p.getMainHandItem(), InteractionHand.MAIN_HAND, eastSide);
        assertFalse(east(w, fence));
        // Swapping the stone for glass, reloading and adding stone to the north would each
        // normally recompute the connections; the side must stay off through all of them.
        w.set(fence.east(), Blocks.GLASS);
        w.level.reload();
        w.set(fence.north(), Blocks.STONE);
        assertFalse(east(w, fence), "kept through neighbour updates and a reload");
        // A sneaking use on the same side turns the connection back on.
        p.setShiftKeyDown(true);
        p.gameMode.useItemOn(p, w.level, p.getMainHandItem(), InteractionHand.MAIN_HAND, eastSide);
        assertTrue(east(w, fence));
    }

    private static boolean east(TestWorld w, BlockPos pos) {
        return w.level.getBlockState(pos).getValue(CrossCollisionBlock.EAST);
    }

    /** Holds use for the ticks, then lets go. */
    private static void charge(TestWorld w, ServerPlayer p, int ticks) {
        p.gameMode.useItem(p, w.level, p.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem());
        w.tick(ticks);
        // Remaining use ticks equal USE_DURATION minus the ticks held, which shows the use was
        // running for every tick.
        assertEquals(AxeThrow.USE_DURATION - ticks, p.getUseItemRemainingTicks());
        p.releaseUsingItem();
    }

    private static ThrownAxe thrown(TestWorld w) {
        // The 80 by 200 by 80 box around the origin is wide enough to cover wherever the axe
        // lands.
        var axes = w.level.getEntitiesOfClass(ThrownAxe.class, new AABB(-40, 0, -40, 40, 200, 40));
        return axes.isEmpty() ? null : axes.get(0);
    }
}
