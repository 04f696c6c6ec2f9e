/*
 * Client entry point: registers renderers for the mod's entities and block entities, hands client
 * effects to FallingTreeEntity, hooks lying-tree chopping into the pre-attack and tick events,
 * enables a built-in resource pack and adds two key bindings. The toggle key flips the shared
 * enabled flag in the config, saves it and reports it to the server through ToggleBribelorPayload.
 * The same report goes out on every join, so the server learns the client's setting. The config
 * key opens the settings screen.
 */
package pl.bribelor.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import pl.bribelor.Bribelor;
import pl.bribelor.FallingTreeEntity;
import pl.bribelor.ToggleBribelorPayload;

public class BribelorClient implements ClientModInitializer {
    /**
     * Registered once when the class loads and shared by both key bindings.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Bribelor.id("bribelor"));
    private static KeyMapping toggleKey;
    private static KeyMapping configKey;

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(Bribelor.FALLING_TREE, FallingTreeRenderer::new);
        EntityRendererRegistry.register(Bribelor.THROWN_AXE, ThrownAxeRenderer::new);
        BlockEntityRenderers.register(Bribelor.STUMP_BLOCK_ENTITY, StumpRenderer::new);
        BlockEntityRenderers.register(Bribelor.NOTCHED_LOG_BLOCK_ENTITY, NotchedLogRenderer::new);
        // The falling-tree code reaches client-only effects through this static field.
        FallingTreeEntity.CLIENT_HOOKS = new TreeClientEffects();
        ClientPreAttackCallback.EVENT.register(LyingTreeChopper::onPreAttack);
        ClientTickEvents.END_CLIENT_TICK.register(LyingTreeChopper::tick);
        // Built-in resource pack shipped with the mod, always enabled.
        FabricLoader.getInstance().getModContainer("bribelor").ifPresent(mod ->
                ResourceLoader.registerBuiltinPack(Bribelor.id("leaf_sway"), mod,
                        Component.translatable("bribelor.pack.leaf_sway"),
                        PackActivationType.ALWAYS_ENABLED));

        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.bribelor.toggle", GLFW.GLFW_KEY_K, CATEGORY));
        // UNKNOWN leaves this key unbound until the player assigns one.
        configKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.bribelor.config", InputConstants.UNKNOWN.getValue(), CATEGORY));

        // A second end-of-tick listener, separate from the chopper's tick.
        ClientTickEvents.END_CLIENT_TICK.register(BribelorClient::onClientTick);
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> sendState());
    }

    private static void onClientTick(Minecraft mc) {
        // The loop drains every press queued since the last tick. Two presses in one tick flip the
        // flag twice, leaving it unchanged, yet they save and send twice.
        while (toggleKey.consumeClick()) {
            Bribelor.CONFIG.modEnabled = !Bribelor.CONFIG.modEnabled;
            Bribelor.CONFIG.save();
            sendState();
            // The player can be null when no world is loaded. The flag is still flipped and saved,
            // and only the overlay message is skipped.
            if (mc.player != null) {
                mc.player.sendOverlayMessage(Component.translatable(Bribelor.CONFIG.modEnabled
                        ? "bribelor.toggle.on" : "bribelor.toggle.off"));
            }
        }
        while (configKey.consumeClick()) {
            // A null parent is passed to the screen.
            mc.gui.setScreen(new BribelorConfigScreen(null));
        }
    }

    /** Tells the server our current enabled state (also sent on join). */
    static void sendState() {
        // canSend is false when the server has not registered this payload type. The state is then
        // silently not sent.
        if (ClientPlayNetworking.canSend(ToggleBribelorPayload.TYPE)) {
            ClientPlayNetworking.send(new ToggleBribelorPayload(Bribelor.CONFIG.modEnabled));
        }
    }
}
