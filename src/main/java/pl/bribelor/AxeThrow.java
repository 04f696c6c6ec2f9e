package pl.bribelor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

/**
 * Axe throwing: hold to charge (bow-style), release to throw with charge-scaled power and
 * damage. Sneaking can be required via config.
 */
public final class AxeThrow {

    /** Plenty of ticks so the game never "auto-releases" an over-held axe. */
    public static final int USE_DURATION = 72000;

    /** Minimum charge (ticks) to throw at all — a quick tap does nothing. */
    public static final int MIN_CHARGE = 6;
    /** Ticks (~1.5 s) to reach full power. */
    public static final int FULL_CHARGE = 30;

    private AxeThrow() {}

    /** Whether throwing is allowed for this stack (config + tag). */
    public static boolean enabledFor(ItemStack stack) {
        return Bribelor.CONFIG.axeThrow && stack.is(ItemTags.AXES);
    }

    /**
     * Whether a throw may start right now: throwing enabled for the stack, the optional sneak
     * requirement met, and no conflicting offhand item when using the main hand.
     */
    public static boolean canStart(Player player, ItemStack stack, InteractionHand hand) {
        if (!enabledFor(stack)) {
            return false;
        }
        // optionally require sneaking
        if (Bribelor.CONFIG.axeThrowSneak && !player.isShiftKeyDown()) {
            return false;
        }
        // if the offhand holds a non-axe item with a use animation (eat/drink, shield, bow, …),
        // hold back and let the offhand act instead
        if (hand == InteractionHand.MAIN_HAND) {
            ItemStack off = player.getOffhandItem();
            // Any axe in the offhand is ignored here, so a main-hand throw still goes ahead.
            if (!off.isEmpty() && !off.is(ItemTags.AXES) && off.getUseAnimation() != ItemUseAnimation.NONE) {
                return false;
            }
        }
        return true;
    }

    /** 0..1 throw power for {@code heldTicks} ticks held. */
    public static float power(int heldTicks) {
        // Linear up to FULL_CHARGE then clamped; 15 ticks gives 0.5, 45 ticks gives 1.0. Below
        // MIN_CHARGE this still returns a value, but release never throws then.
        return Math.min(1f, heldTicks / (float) FULL_CHARGE);
    }

    /**
     * Release throw: damage the given stack, take one item from it and launch it.
     *
     * @return true if the user is a player and the charge was long enough.
     */
    public static boolean release(ItemStack stack, Level level, LivingEntity user, int remaining) {
        if (!(user instanceof Player player)) return false;
        // Assumes the use counter starts at USE_DURATION and counts down, so held ticks are the
        // difference; e.g. remaining 71980 gives 20 ticks held.
        int held = USE_DURATION - remaining;
        if (held < MIN_CHARGE) return false;        // tap → no throw, axe stays
        float power = power(held);
        BribelorConfig c = Bribelor.CONFIG;

        if (level instanceof ServerLevel server) {
            // damage scales from a usable floor up to full, times the configured balance knob
            float dmg = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    * (0.35 + 0.65 * power) * c.axeThrowDamage);

            // Wear is applied before the item is split off, so the thrown copy carries the damage.
            stack.hurtWithoutBreaking(1, player);                  // axes don't break when thrown
            // The projectile gets a single item taken from the stack; the rest stays in hand.
            ItemStack projectileStack = stack.consumeAndReturn(1, player);
            ThrownAxe axe = new ThrownAxe(server, player, projectileStack, dmg);
            // launch velocity grows with charge, times the configured balance knob, a touch of inaccuracy
            axe.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f,
                    (float) ((0.45 + 1.75 * power) * c.axeThrowPower), 1f);
            if (player.hasInfiniteMaterials()) {                   // infinite materials ≈ creative: keep the axe
                axe.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            server.addFreshEntity(axe);
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7f, 0.75f + (1f - power) * 0.3f);
            player.awardStat(Stats.ITEM_USED.get(projectileStack.getItem()));
        }
        // Client side returns true as well, so both sides agree the release counted even though
        // only the server spawns the axe.
        return true;
    }
}
