package pl.bribelor.client.mixin;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.bribelor.client.LeafSway;

/**
 * Lets {@link LeafSway} wrap the tint sources returned for a block state.
 */
@Mixin(BlockColors.class)
public abstract class BlockColorsMixin {

    /**
     * require = 0 lets the game load even if getTintSources cannot be matched.
     */
    @Inject(method = "getTintSources", at = @At("RETURN"), cancellable = true, require = 0)
    private void bribelor$leafSway(BlockState state, CallbackInfoReturnable<List<BlockTintSource>> cir) {
        try {
            List<BlockTintSource> tints = cir.getReturnValue();
            List<BlockTintSource> wrapped = LeafSway.wrap(state, tints);
            // Only replaces the return value when LeafSway actually produced a different list.
            if (wrapped != tints) cir.setReturnValue(wrapped);
        } catch (RuntimeException ex) {
            // A failure here must never take the block color path down with it.
        }
    }
}
