// Stand-in for Minecraft's AxeItem: the host's axes, with their attack damage and their speed on logs.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public final float attackDamage;

    public AxeItem(float attackDamage, float speed, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
        this.logSpeed = speed;
    }
}
