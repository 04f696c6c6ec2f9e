// Stand-in for Fabric's ClientPlayNetworking: payloads go, through their codec, to the server as sent by the local player.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    // False while no player is joined: there is no connection to send on.
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().player != null && ServerPlayNetworking.canReceive(type.id());
    }
    public static void send(CustomPacketPayload payload) { ServerPlayNetworking.receive(Minecraft.getInstance().player.serverPlayer, payload); }
}
