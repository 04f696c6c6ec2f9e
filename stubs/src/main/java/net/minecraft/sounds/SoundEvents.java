// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_ATTACK_SWEEP = e("entity.player.attack.sweep"),
            PLAYER_SPLASH_HIGH_SPEED = e("entity.player.splash.high_speed"), GENERIC_SPLASH = e("entity.generic.splash"),
            GENERIC_BIG_FALL = e("entity.generic.big_fall"), GENERIC_EXPLODE = e("entity.generic.explode"),
            ZOMBIE_BREAK_WOODEN_DOOR = e("entity.zombie.break_wooden_door"), GRASS_PLACE = e("block.grass.place"),
            TRIDENT_HIT = e("item.trident.hit");

    private static SoundEvent e(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }
}
