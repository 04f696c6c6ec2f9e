/*
 * Launches the loader once and checks the whole start: the config file is written at the current
 * version, and the mod's block, block entity, entity and both serverbound payloads are registered
 * under its ids. It also checks that the client entrypoint installed its hooks and that the leaves
 * mixin is applied.
 */
package pl.bribelor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import pl.bribelor.client.TreeClientEffects;
import pl.bribelor.mixin.FallingParticlesLeavesBlockInvoker;

/** The loader starts the mod from fabric.mod.json with its mixins applied. */
class StartTest {

    @Test
    void theLoaderRunsBothEntrypointsWritesTheConfigAndAppliesTheMixins() throws Exception {
        FabricLoaderImpl.launch();
        String text = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bribelor.properties"));
        assertTrue(text.contains("\n# SIEKIERA\n") && text.contains("configVersion=" + BribelorConfig.CURRENT_VERSION));
        // The registry lookup by id must return the very STUMP instance the mod holds.
        assertSame(Bribelor.STUMP, BuiltInRegistries.BLOCK.getValue(Bribelor.id("stump")));
        assertEquals(Bribelor.id("notched_log"), BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(Bribelor.NOTCHED_LOG_BLOCK_ENTITY));
        assertEquals(Bribelor.id("thrown_axe"), BuiltInRegistries.ENTITY_TYPE.getKey(Bribelor.THROWN_AXE));
        assertTrue(PayloadTypeRegistry.serverboundPlay().codecs.keySet()
                .containsAll(java.util.List.of(ToggleBribelorPayload.TYPE.id(), ChopLyingPayload.TYPE.id())));
        assertInstanceOf(TreeClientEffects.class, FallingTreeEntity.CLIENT_HOOKS, "the client entrypoint ran");
        // The mixin's invoker interface is on the leaves blocks; spruce leaves report a leaf
        // particle chance of 0 through it.
        assertInstanceOf(FallingParticlesLeavesBlockInvoker.class, Blocks.CHERRY_LEAVES);
        assertEquals(0f, ((FallingParticlesLeavesBlockInvoker) Blocks.SPRUCE_LEAVES).bribelor$getLeafParticleChance());
    }
}
