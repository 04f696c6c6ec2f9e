// Stand-in for Minecraft's SoundType.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone"), WOOD = new SoundType("wood"), GRASS = new SoundType("grass"),
            GRAVEL = new SoundType("gravel"), GLASS = new SoundType("glass"), SNOW = new SoundType("snow");
    private final String name;

    public SoundType(String name) { this.name = name; }
    private SoundEvent event(String kind) { return new SoundEvent(Identifier.withDefaultNamespace("block." + name + "." + kind)); }
    public float getVolume() { return 1; }
    public float getPitch() { return 1; }
    public SoundEvent getBreakSound() { return event("break"); }
    public SoundEvent getPlaceSound() { return event("place"); }
    public SoundEvent getHitSound() { return event("hit"); }
    public SoundEvent getFallSound() { return event("fall"); }
}
