// Stand-in for Minecraft's client: joined to a server player; client ticks (keys, pick, attack) and frames.
package net.minecraft.client;

import java.util.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.*;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.*;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final List<Integer> pressed = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;

    public static Minecraft getInstance() { return INSTANCE; }
    public BlockColors getBlockColors() { return blockColors; }
    public ModelManager getModelManager() { return modelManager; }

    // Joins as the server player: a client level of its level, a local player mirroring it, then JOIN.
    public void join(ServerPlayer serverPlayer) {
        gui.setScreen(null);
        options.keyAttack.setDown(false);
        while (options.keyAttack.consumeClick()) { }
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        level.tick();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, this);
    }

    // A key press, fed to the key mappings on the next tick.
    public void press(int key) { pressed.add(key); }

    // One client tick: entities, the player's pick, key presses, the attack key, then END_CLIENT_TICK.
    public void tick() {
        player.mirror();
        level.tick();
        hitResult = pick();
        pressed.forEach(KeyMapping::click);
        pressed.clear();
        int clicks = 0;
        while (options.keyAttack.consumeClick()) clicks++;
        if ((clicks > 0 || options.keyAttack.isDown()) && gui.screen() == null
                && !ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(this, player, clicks)
                && hitResult instanceof BlockHitResult b) {
            player.swing(InteractionHand.MAIN_HAND, false);
            level.addBreakingBlockEffect(b.getBlockPos(), b.getDirection());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // One frame: the camera follows the player, then every renderer submits into a fresh collector.
    public SubmitNodeCollector frame() {
        player.mirror();
        gameRenderer.mainCamera().setup(player);
        return levelRenderer.renderLevel(level, 1);
    }

    // The nearest block whose outline the look ray crosses within reach, or null.
    private HitResult pick() {
        // Blocks only; Minecraft's pick also finds entities and gives a miss result instead of
        // null.
        Vec3 eye = player.getEyePosition(), end = eye.add(player.getViewVector(1).scale(player.blockInteractionRange()));
        BlockHitResult best = null;
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(eye), BlockPos.containing(end))) {
            for (AABB b : level.getBlockState(p).getShape(level, p).toAabbs()) {
                Vec3 h = b.move(p).clip(eye, end).orElse(null);
                if (h == null || best != null && h.distanceToSqr(eye) >= best.getLocation().distanceToSqr(eye)) continue;
                // The face comes from the hit's offset to the block centre; Minecraft uses the
                // clipped box's face, which differs for shapes smaller than a block.
                Vec3 c = h.subtract(Vec3.atCenterOf(p));
                Direction face = Collections.max(List.of(Direction.values()),
                        Comparator.comparingDouble(f -> f.getStepX() * c.x + f.getStepY() * c.y + f.getStepZ() * c.z));
                best = new BlockHitResult(h, face, p.immutable(), false);
            }
        }
        return best;
    }
}
