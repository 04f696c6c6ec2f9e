// Stand-in for Minecraft's LocalPlayer: mirrors a server player's position, look, sneaking, hands and game mode.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, "local");
        this.serverPlayer = serverPlayer;
        uuid = serverPlayer.getUUID();
        setId(serverPlayer.getId());
        mirror();
    }

    @Override
    public GameType gameMode() { return serverPlayer.gameMode(); }
    @Override
    public double blockInteractionRange() { return serverPlayer.blockInteractionRange(); }

    /**
     * Copies state straight from the server player, while Minecraft's local player moves by input
     * and gets server updates as packets.
     */
    public void mirror() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isShiftKeyDown());
        for (InteractionHand h : InteractionHand.values()) setItemInHand(h, serverPlayer.getItemInHand(h));
    }
}
