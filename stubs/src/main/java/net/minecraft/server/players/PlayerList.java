// Stand-in for Minecraft's PlayerList: players join the overworld and leave through DISCONNECT.
package net.minecraft.server.players;

import java.util.*;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer placeNewPlayer(String name) {
        ServerPlayer p = new ServerPlayer(server.overworld(), name);
        players.add(p);
        server.overworld().addFreshEntity(p);
        return p;
    }

    public void remove(ServerPlayer player) {
        // Fires Fabric's DISCONNECT from here; in Fabric it is fired when the player's connection
        // closes, not from PlayerList.remove.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
}
