package pl.bribelor.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.bribelor.AxeThrow;

/**
 * Rzut toporkiem: uzycie siekiery w powietrzu laduje rzut jak luk, puszczenie rzuca
 * (zasady w {@link AxeThrow}). Celem jest {@link Item}, bo to on deklaruje te metody; kazdy
 * handler zostawia inne przedmioty w spokoju przez testy stosu w AxeThrow.
 */
@Mixin(Item.class)
public abstract class AxeItemMixin {

    /** Starts charging when AxeThrow allows it; otherwise the axe's normal use goes on. */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void bribelor$startThrow(Level level, Player player, InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        // Both the player and the stack are checked; when the check fails, Item.use runs
        // unchanged.
        if (AxeThrow.canStart(player, player.getItemInHand(hand), hand)) {
            player.startUsingItem(hand);
            // Cancelling at HEAD skips Item.use; the item is already in use, and charging begins.
            cir.setReturnValue(InteractionResult.CONSUME);
        }
    }

    /** Tak dlugo, by gra nigdy sama nie puscila rzutu. */
    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void bribelor$useDuration(ItemStack stack, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        // The same check as the other handlers, so other items keep their vanilla duration.
        if (AxeThrow.enabledFor(stack)) cir.setReturnValue(AxeThrow.USE_DURATION);
    }

    /** Raised arm while charging, like a spear. */
    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void bribelor$useAnimation(ItemStack stack, CallbackInfoReturnable<ItemUseAnimation> cir) {
        // Items that are not enabled keep their own animation.
        if (AxeThrow.enabledFor(stack)) cir.setReturnValue(ItemUseAnimation.SPEAR);
    }

    /** Puszczenie przycisku: rzut, jesli ladowanie trwalo dosc dlugo. */
    @Inject(method = "releaseUsing", at = @At("HEAD"), cancellable = true)
    private void bribelor$release(ItemStack stack, Level level, LivingEntity entity, int timeLeft,
            CallbackInfoReturnable<Boolean> cir) {
        // The result of AxeThrow.release becomes the return value of releaseUsing; for other
        // stacks the vanilla method runs.
        if (AxeThrow.enabledFor(stack)) cir.setReturnValue(AxeThrow.release(stack, level, entity, timeLeft));
    }
}
