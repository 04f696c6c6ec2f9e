// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and the break / use flows its actions take.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.*;
import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stats;
import net.minecraft.world.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
    public GameType getGameModeForPlayer() { return gameType; }
    public void changeGameModeForPlayer(GameType type) { gameType = type; }

    // The player breaks the block: BEFORE (false cancels), removal, then (unless creative) tool wear, stat,
    // exhaustion and drops with the tool, then AFTER. Unbreakable blocks only break in creative.
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        boolean creative = gameType == GameType.CREATIVE;
        float hardness = state.getDestroySpeed(level, pos);
        if (state.isAir() || player.blockActionRestricted(level, pos, gameType) || !creative && hardness < 0
                || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) {
            return false;
        }
        state.getBlock().playerWillDestroy(level, pos, state, player);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        if (!creative) {
            ItemStack tool = player.getMainHandItem(), used = tool.copy();
            if (hardness != 0) tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            player.awardStat(Stats.BLOCK_MINED.get(state.getBlock()));
            player.causeFoodExhaustion(0.005f);
            Block.dropResources(state, level, pos, be, player, used);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        return true;
    }

    // Right-click on a block: UseBlockCallback decides; the stand-in has no vanilla block or item use after it.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
    }

    // Right-click in the air: the item's use (which may start the player's use counter).
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // UseItemCallback and the cooldown check are skipped here; Fabric and Minecraft run both
        // first.
        return gameType == GameType.SPECTATOR ? InteractionResult.PASS : stack.getItem().use(level, player, hand);
    }
}
