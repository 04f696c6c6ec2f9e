// Stand-in for Fabric's ClientPlayConnectionEvents (the handler and sender are not modelled).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(l -> (h, s, mc) -> l.forEach(j -> j.onPlayReady(h, s, mc)));

    public interface Join {
        void onPlayReady(Object handler, Object sender, Minecraft client);
    }
}
