// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.server.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.*;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override
    public GameType gameMode() { return gameMode.getGameModeForPlayer(); }
    public ServerStatsCounter getStats() { return stats; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    @Override
    public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }
}
