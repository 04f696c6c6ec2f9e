/*
 * Plays client features through a Client, which pairs a TestWorld with one joined player. Each
 * test sets Bribelor.CONFIG, then acts with the server and client tick pair, key presses, look
 * direction, item use and screen clicks. It then inspects the client level, the frames gathered by
 * SubmitNodeCollector, the Jade tooltip lines or the saved config. blocks and items filter a
 * frame's nodes. The two poseAfterBrokenDraw overloads render through a collector that throws, to
 * check that renderers leave the pose stack as they found it.
 */
package pl.bribelor.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.minecraft.client.Camera;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;
import pl.bribelor.BribelorConfig.ChopStyle;
import pl.bribelor.FallingTreeEntity;
import pl.bribelor.TestWorld;
import pl.bribelor.TreeShape;

import snownee.jade.api.IWailaClientRegistration;

/** Client jobs driven as a player: keys, the attack key, looking around and frames. */
class ClientJobsTest {

    /**
     * Matches the state by identity (==), so callers pass the exact state object they expect, here
     * a default state.
     */
    private static List<SubmitNodeCollector.Node> blocks(SubmitNodeCollector frame, BlockState state) {
        return frame.nodes.stream().filter(n -> n.kind().equals("block") && n.value() == state).toList();
    }

    /** A collector whose block models fail to draw, as a broken model would. */
    private static final SubmitNodeCollector BROKEN_MODELS = new SubmitNodeCollector() {
        @Override
        public void submitBlockModel(PoseStack pose, BlockState state) {
            // Every block model submission fails. A renderer that pushed a pose before drawing
            // shows in the returned matrix whether it popped that pose again.
            throw new IllegalStateException("broken model");
        }
    };

    /** Draws the block entity with its registered renderer into BROKEN_MODELS; the pose left on top. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Matrix4f poseAfterBrokenDraw(BlockEntity be) {
        // Raw types let one call serve any block entity type. The renderer comes from the provider
        // registered for this type, built with a fresh model resolver.
        BlockEntityRenderer r = BlockEntityRenderers.PROVIDERS.get(be.getType())
                .create(new BlockEntityRendererProvider.Context(new BlockModelResolver()));
        BlockEntityRenderState s = r.createRenderState();
        r.extractRenderState(be, s, 1, null, null);
        PoseStack pose = new PoseStack();
        // If submit lets the exception escape, this helper throws and the test fails. A pass
        // therefore needs the renderer to catch the failure and to end with the identity matrix on
        // top.
        r.submit(s, pose, BROKEN_MODELS, new CameraRenderState());
        return pose.pose();
    }

    /** Draws the entity with its registered renderer into BROKEN_MODELS; the pose left on top. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Matrix4f poseAfterBrokenDraw(Entity e) {
        // Does the same for entities, through the Fabric entity renderer registry, with both block
        // and item model resolvers in the context.
        EntityRenderer r = EntityRendererRegistry.PROVIDERS.get(e.getType())
                .create(new EntityRendererProvider.Context(new BlockModelResolver(), new ItemModelResolver()));
        EntityRenderState s = r.createRenderState();
        r.extractRenderState(e, s, 1);
        PoseStack pose = new PoseStack();
        r.submit(s, pose, BROKEN_MODELS, new CameraRenderState());
        return pose.pose();
    }

    @Test
    void holdingAttackOnALyingTrunkChopsThatBlock() {
        Client c = new Client(-4.5, 0.5, Items.IRON_AXE);
        // INSTANT makes one broken block fell the tree.
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        c.player.gameMode.destroyBlock(c.w.oak(0, 0, 6));
        // Waits up to 400 ticks for the server's tree to lie down. The extra tick after the loop
        // lets the client copy catch up.
        for (int i = 0; i < 400 && !c.w.trees().get(0).isLying(); i++) c.tick(1);
        c.tick(1);
        // The client copy is found by the server entity's id.
        FallingTreeEntity copy = (FallingTreeEntity) c.mc.level.getEntity(c.w.trees().get(0).getId());
        assertTrue(copy.isLying(), "the client copy lies too");
        TreeShape.Entry aimed = copy.getShape().entries().get(3);
        Vec3 at = copy.entryCenter(aimed, copy.getAngle(1));
        c.player.setPos(at.x - 0.3, at.y - 0.5, at.z - 2.5);
        // Attack is held on entry 2 first, for five ticks, then the view turns to entry 3, so the
        // target switches while chopping is under way.
        c.lookAt(copy.entryCenter(copy.getShape().entries().get(2), copy.getAngle(1)));
        c.mc.options.keyAttack.setDown(true);
        c.tick(5);
        c.lookAt(at);
        c.tick(1);
        assertSame(copy, LyingTreeChopper.target);
        assertEquals(aimed, LyingTreeChopper.targetEntry);
        int ticks = 1;
        // ticks starts at 1 for the tick after turning. If the log drops after k more ticks, ticks
        // ends at 1 + k. The expected 11 means ten further ticks, and the progress built on entry
        // 2 is not carried over.
        for (; ticks < 40 && c.w.items(Blocks.OAK_LOG) == 0; ticks++) c.tick(1);
        c.mc.options.keyAttack.setDown(false);
        assertEquals(11, ticks, "a block turned to while attack is held starts from zero");

        assertEquals(1, c.w.items(Blocks.OAK_LOG), "the chopped block's loot");
        // After one entry is chopped, the remaining pieces hold five entries in all.
        assertEquals(5, c.w.trees().stream().mapToInt(t -> t.getShape().size()).sum());
        // Chopping a block partway along the trunk leaves two tree entities, one on each side of
        // the gap.
        assertEquals(2, c.w.trees().size(), "the trunk split at the chopped block");
    }

    @Test
    void keyKTogglesFellingForThisPlayerOnly() {
        Client c = new Client(-2.5, 0.5, Items.IRON_AXE);
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        BlockPos oak = c.w.oak(0, 0, 5);
        // The key press is only handled during the client tick that follows.
        c.mc.press(GLFW.GLFW_KEY_K);
        c.tick(1);

        assertFalse(Bribelor.CONFIG.modEnabled);
        // The new setting is read back from disk to show that it was saved.
        assertFalse(BribelorConfig.load().modEnabled, "saved");
        assertTrue(Bribelor.DISABLED_PLAYERS.contains(c.player.getUUID()), "the server got ToggleBribelorPayload");
        assertEquals("Tree felling disabled", c.mc.player.overlayMessages.get(0).getString());
        // With felling off for this player, breaking the base removes only that block and spawns
        // no tree.
        c.player.gameMode.destroyBlock(oak);
        assertTrue(c.w.trees().isEmpty());
        assertEquals(Blocks.AIR, c.w.at(oak), "a plain break");

        // Removing the player from the server's list empties DISABLED_PLAYERS.
        c.w.server.getPlayerList().remove(c.player);
        assertTrue(Bribelor.DISABLED_PLAYERS.isEmpty(), "disconnect clears");
        // A second press turns felling back on and saves that as well.
        c.mc.press(GLFW.GLFW_KEY_K);
        c.tick(1);
        assertTrue(BribelorConfig.load().modEnabled);
    }

    @Test
    void aFlyingAxeIsDrawnAsItsSpinningItem() {
        Client c = new Client(0.5, 0.5, Items.IRON_AXE);
        // A yaw of -90 faces +x, the same value Client.lookAt gives for a target due east.
        c.player.setYRot(-90);
        // Using the axe and holding it for 30 ticks before release throws it. The frames one tick
        // apart then show the axe in flight.
        c.player.gameMode.useItem(c.player, c.w.level, c.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        c.tick(30);
        c.player.releaseUsingItem();
        c.tick(1);
        List<SubmitNodeCollector.Node> first = items(c.mc.frame());
        c.tick(1);
        List<SubmitNodeCollector.Node> second = items(c.mc.frame());
        assertEquals(1, first.size());
        assertTrue(((ItemStack) first.get(0).value()).is(Items.IRON_AXE));
        assertNotEquals(first.get(0).pose(), second.get(0).pose(), "it spins in flight");
        assertEquals(0, first.get(0).pose().transformDirection(new Vector3f(1, 0, 0)).x, 1e-4F,
                "thrown east, it spins about a north-south axis");
    }

    /**
     * Filters a frame's nodes of kind "item". Their value is the ItemStack being drawn.
     */
    private static List<SubmitNodeCollector.Node> items(SubmitNodeCollector frame) {
        return frame.nodes.stream().filter(n -> n.kind().equals("item")).toList();
    }

    @Test
    void frameDrawsStumpAndNotchedLogAndHitChipsAreStripped() {
        Client c = new Client(3.5, 0.5, Items.IRON_AXE);
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        // STUMP leaves a stump block at the broken base, and DROP is the fell mode for this tree.
        Bribelor.CONFIG.stumpMode = BribelorConfig.StumpMode.STUMP;
        Bribelor.CONFIG.fellMode = BribelorConfig.FellMode.DROP;
        BlockPos stump = c.w.oak(0, 0, 5);
        // Spruce, not the block entities' oak default, so the frame shows what the update packet carried.
        for (int y = 0; y < 5; y++) c.w.set(stump.above(y), Blocks.SPRUCE_LOG);
        c.player.gameMode.destroyBlock(stump);
        // The second tree is broken under CARVE, which leaves a notched log in place.
        Bribelor.CONFIG.chopStyle = ChopStyle.CARVE;
        BlockPos notched = c.w.oak(6, 0, 5);
        c.player.gameMode.destroyBlock(notched);
        assertEquals(Bribelor.STUMP, c.w.at(stump));
        assertEquals(Bribelor.NOTCHED_LOG, c.w.at(notched));

        // One tick sends the block entities to the client before the frame is drawn.
        c.tick(1);
        SubmitNodeCollector frame = c.mc.frame();
        List<SubmitNodeCollector.Node> logs = blocks(frame, Blocks.SPRUCE_LOG.defaultBlockState());
        // Only one spruce log is drawn, the state stored in the stump block entity.
        assertEquals(1, logs.size(), "the stump's stored log");
        assertEquals(new Vector3f(0, TestWorld.GROUND + 1, 0), logs.get(0).pose().getTranslation(new Vector3f()));
        // A y scale of 0.5 draws half a block.
        assertEquals(0.5F, logs.get(0).pose().m11(), 1e-6F, "cut to the stump's height");
        List<SubmitNodeCollector.Node> stripped = blocks(frame, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
        assertEquals(1, stripped.size(), "the notched log's stripped original");
        // The expected x is 6.0625, with 0.1 tolerance.
        assertEquals(6.0F + 0.5F - 0.4375F, stripped.get(0).pose().getTranslation(new Vector3f()).x, 0.1F);
        assertEquals(new Matrix4f(), poseAfterBrokenDraw(c.mc.level.getBlockEntity(stump)), "a failed stump draw pops its pose");
        assertEquals(new Matrix4f(), poseAfterBrokenDraw(c.mc.level.getBlockEntity(notched)), "a failed notched log draw pops its pose");

        // Holding attack on the notched log for two ticks makes hit particles. All of them must
        // use the stripped oak log state, not the notched block.
        c.lookAt(Vec3.atCenterOf(notched));
        c.mc.options.keyAttack.setDown(true);
        c.tick(2);
        c.mc.options.keyAttack.setDown(false);
        assertFalse(c.mc.level.terrainParticles.isEmpty());
        assertTrue(c.mc.level.terrainParticles.stream().allMatch(p -> p.state.is(Blocks.STRIPPED_OAK_LOG)));
    }

    @Test
    void jadeShowsChopsAndTheTree() {
        Client c = new Client(-2.5, 0.5, Items.IRON_AXE);
        BlockPos base = c.w.oak(0, 0, 5);
        c.lookAt(Vec3.atCenterOf(base));
        c.tick(1);
        // Before any chop, the tooltip has one line. Its required count is read back below, so the
        // test does not depend on the configured number of hits.
        List<String> before = IWailaClientRegistration.tooltip(false).lines.stream().map(Component::getString).toList();
        assertEquals(1, before.size());
        assertTrue(before.get(0).matches("Chops: 0/\\d+"), before.get(0));

        c.player.gameMode.destroyBlock(base);
        c.tick(10);
        List<String> after = IWailaClientRegistration.tooltip(true).lines.stream().map(Component::getString).toList();
        int required = Integer.parseInt(before.get(0).substring(before.get(0).indexOf('/') + 1));
        // After one chop with, say, 4 required, the lines are "Chops: 1/4" and "3 chops left". The
        // tree line counts every oak leaf in the world.
        assertEquals(List.of("Chops: 1/" + required, (required - 1) + " chops left",
                "Tree: 5 logs, " + c.w.count(Blocks.OAK_LEAVES) + " leaves"), after);
    }

    @Test
    void fallingTreeIsDrawnAndShakesTheCamera() throws InterruptedException {
        Client c = new Client(-2.5, 0.5, Items.IRON_AXE);
        Bribelor.CONFIG.chopStyle = ChopStyle.INSTANT;
        c.player.gameMode.destroyBlock(c.w.oak(0, 0, 6));
        // One tick brings the falling tree to the client so it can be looked up by id.
        c.tick(1);
        FallingTreeEntity copy = (FallingTreeEntity) c.mc.level.getEntity(c.w.trees().get(0).getId());
        SubmitNodeCollector frame = c.mc.frame();
        assertFalse(blocks(frame, Blocks.OAK_LOG.defaultBlockState()).isEmpty());
        assertFalse(blocks(frame, Blocks.OAK_LEAVES.defaultBlockState()).isEmpty());
        // A failed draw of the falling tree must leave the identity matrix on top.
        assertEquals(new Matrix4f(), poseAfterBrokenDraw(copy), "a failed draw pops every pose it pushed");

        // particles is a running count, so the test compares against the value from before the
        // fall.
        int particles = c.mc.level.particles;
        // Waits up to 300 ticks for the client copy to record its first impact.
        for (int i = 0; i < 300 && copy.getImpacts() == 0; i++) c.tick(1);
        assertTrue(copy.getImpacts() > 0, "landed");
        assertTrue(c.mc.level.particles > particles, "leaf particles");
        Camera camera = c.mc.gameRenderer.mainCamera();
        c.mc.frame();
        assertTrue(camera.getYRot() != c.player.getYRot() || camera.getXRot() != c.player.getXRot(), "shaken");
        // No ticks run here, only frames and sleeps. The shake is expected to fade with wall-clock
        // time, for up to forty waits of 100 ms.
        for (int i = 0; i < 40 && camera.getYRot() != c.player.getYRot(); i++) {
            Thread.sleep(100);
            c.mc.frame();
        }
        assertEquals(c.player.getYRot(), camera.getYRot());
        assertEquals(c.player.getXRot(), camera.getXRot());
    }

    @Test
    void leafTintsCarryTheSwayMarkerUntilSwayIsTurnedOff() {
        Client c = new Client(-2.5, 0.5, Items.IRON_AXE);
        assertEquals(PackActivationType.ALWAYS_ENABLED, ResourceLoader.BUILTIN_PACKS.get(Bribelor.id("leaf_sway")));
        // A leaf one block east of the trunk, three blocks up.
        BlockPos leafPos = c.w.oak(0, 0, 5).above(3).east();
        BlockState leaf = c.mc.level.getBlockState(leafPos);
        // The low 24 bits keep the foliage colour 0x48B518. The top byte carries the marker.
        assertEquals(0xF648B518, c.mc.getBlockColors().getTintSource(leaf, 0).colorInWorld(leaf, c.mc.level, leafPos),
                "marker 0xF6 for strength 0.6 over the foliage colour");
        // A null layer stays null at its index, and the layer after it is still wrapped.
        List<BlockTintSource> withGap = LeafSway.wrap(leaf, Arrays.<BlockTintSource>asList(null, s -> 0x48B518));
        assertNull(withGap.get(0), "a missing tint layer keeps its index");
        assertEquals(0xF648B518, withGap.get(1).colorInWorld(leaf, c.mc.level, leafPos));

        Bribelor.CONFIG.screenLanguage = BribelorConfig.ScreenLanguage.ENGLISH;
        c.openConfig(null);
        // Button 6 is the nature tab.
        c.click(c.widgets(Button.class).get(6));
        assertTrue(c.mc.gui.extract(0, 0).texts.contains("Leaf Sway"), "the nature tab");
        int rebuilds = c.mc.levelRenderer.invalidations;
        // The first cycle button on that tab switches sway off, and the last button is Done.
        c.click(c.widgets(CycleButton.class).get(0));
        c.click(c.widgets(Button.class).get(c.widgets(Button.class).size() - 1));
        // Done rebuilds the world geometry exactly once.
        assertEquals(rebuilds + 1, c.mc.levelRenderer.invalidations, "Done rebuilt the world geometry");
        assertEquals(0x48B518, c.mc.getBlockColors().getTintSource(leaf, 0).colorInWorld(leaf, c.mc.level, leafPos));
    }
}
