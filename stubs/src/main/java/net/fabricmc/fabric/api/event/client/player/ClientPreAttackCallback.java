// Stand-in for Fabric's ClientPreAttackCallback: true from any listener cancels the attack.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public interface ClientPreAttackCallback {
    Event<ClientPreAttackCallback> EVENT = new Event<>(l -> (mc, p, clicks) -> {
        for (ClientPreAttackCallback c : l) if (c.onClientPlayerPreAttack(mc, p, clicks)) return true;
        return false;
    });

    boolean onClientPlayerPreAttack(Minecraft client, LocalPlayer player, int clickCount);
}
