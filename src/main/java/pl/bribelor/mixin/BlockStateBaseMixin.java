/*
 * Runs after every block state's updateShape and passes the returned state through
 * AxeTweaks.apply, but only for blocks that AxeTweaks.adjustable accepts. A different state from
 * apply replaces the return value, so the adjustment survives neighbor-triggered shape updates.
 * Any RuntimeException from the rule is swallowed, and the vanilla result is kept.
 */
package pl.bribelor.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.bribelor.AxeTweaks;

/**
 * Re-applies {@link AxeTweaks} to the state returned by updateShape, so neighbor
 * updates do not undo the adjustment.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {

    @Inject(method = "updateShape", at = @At("RETURN"), cancellable = true)
    private void bribelor$keepAxeTweaks(LevelReader level, ScheduledTickAccess scheduledTickAccess,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState,
            RandomSource random, CallbackInfoReturnable<BlockState> cir) {
        BlockState result = cir.getReturnValue();
        // A null result or a block AxeTweaks does not handle returns at once, leaving the vanilla
        // state as is.
        if (result == null || !AxeTweaks.adjustable(result.getBlock())) return;
        try {
            BlockState adjusted = AxeTweaks.apply(result, level, pos);
            // Compared by identity, so the return value is replaced only when apply hands back a
            // different state object.
            if (adjusted != result) cir.setReturnValue(adjusted);
        } catch (RuntimeException ex) {
            // A faulty rule must never block the shape update.
        }
    }
}
