package pl.bribelor.client.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.bribelor.Bribelor;
import pl.bribelor.NotchedLogBlock;
import pl.bribelor.NotchedLogBlockEntity;

/**
 * Makes the breaking particles of a notched log show the stripped variant of its
 * original log. The position is remembered at the head of addBreakingBlockEffect and
 * used to look up the block entity when the TerrainParticle is constructed.
 */
@Mixin(ClientLevel.class)
abstract class ClientLevelMixin {

    /**
     * Set at the head of addBreakingBlockEffect and read when TerrainParticle is built inside that
     * same call; it is never cleared, so it holds the last position seen.
     */
    private BlockPos bribelor$lastPos;

    /**
     * index 7 is the BlockState argument of the TerrainParticle constructor.
     */
    @ModifyArg(
            method = "addBreakingBlockEffect",
            require = 0,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/TerrainParticle;<init>(Lnet/minecraft/client/multiplayer/ClientLevel;DDDDDDLnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V"),
            index = 7)
    private BlockState bribelor$strippedChips(BlockState debris) {
        // Other blocks pass through untouched, so the stored position only matters for notched
        // logs.
        if (!debris.is(Bribelor.NOTCHED_LOG)) return debris;
        ClientLevel self = (ClientLevel) (Object) this;
        BlockPos pos = bribelor$lastPos;
        // Falls back to the notched block's own particles when the block entity is missing or its
        // original log is unknown.
        if (pos != null && self.getBlockEntity(pos) instanceof NotchedLogBlockEntity be && be.isKnown()) {
            return NotchedLogBlock.stripped(be.getOriginal());
        }
        return debris;
    }

    /**
     * Must run at HEAD so the position is stored before the particle constructor call is reached.
     */
    @Inject(method = "addBreakingBlockEffect", at = @At("HEAD"), require = 0)
    private void bribelor$rememberPos(BlockPos pos, Direction side, CallbackInfo ci) {
        this.bribelor$lastPos = pos;
    }
}
