/*
 * Produces the client-side effects of a falling tree each tick: camera shake, leaf particles and
 * snowflakes. tick compares the entity's impact count, phase and broken count with the clientSeen
 * fields stored on the entity, so each change triggers its effects once. On the first tick those
 * fields are seeded so that earlier events are not replayed. Leaf and snow particles are taken
 * from entries at or after getBrokenCount and placed with entryCenter at the current angle. Shake
 * strength fades with the player's distance and is scaled by the config.
 */
package pl.bribelor.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.ParticleUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import pl.bribelor.Bribelor;
import pl.bribelor.BribelorConfig;
import pl.bribelor.FallingTreeEntity;
import pl.bribelor.TreeClientHooks;
import pl.bribelor.TreeShape;
import pl.bribelor.mixin.FallingParticlesLeavesBlockInvoker;

/**
 * Efekty klientowskie padajacego drzewa: cząstki liści, płatki śniegu i wstrząs kamery.
 */
public final class TreeClientEffects implements TreeClientHooks {

    @Override
    public void tick(FallingTreeEntity tree) {
        TreeShape shape = tree.getShape();
        // An empty shape produces no effects at all.
        if (shape.isEmpty()) {
            return;
        }
        BribelorConfig cfg = Bribelor.CONFIG;
        Minecraft mc = Minecraft.getInstance();
        Level level = tree.level();
        RandomSource random = level.getRandom();
        FallingTreeEntity.Phase phase = tree.getPhase();

        // A clientSeenPhase of -1 marks an entity this client has not ticked yet.
        boolean firstTick = tree.clientSeenPhase == -1;
        int impacts = tree.getImpacts();
        if (firstTick) {
            // Pierwszy tik - nie odtwarzamy efektow, ktore juz minely
            tree.clientSeenImpacts = impacts;
            tree.clientSeenBroken = tree.getBrokenCount();
        }

        //// Uderzenia o ziemie ////
        if (impacts != tree.clientSeenImpacts) {
            tree.clientSeenImpacts = impacts;
            Vec3 tip = tree.tipPosition(tree.getAngle(1.0F));
            // The shake is centered on the trunk tip, and its radius grows with height. For
            // example, a tree of height 10 gives a radius of 14 + 15 = 29.
            shake(mc, cfg, tip, tree.getImpactPower(), 14.0 + shape.height() * 1.5);
            if (cfg.fallingLeaves) {
                // Burst size is 18 plus leafCount/15, with the extra part capped at 40. For
                // example, 300 leaves give 38, and 600 or more give 58.
                spawnLeaves(level, tree, shape, 18 + Math.min(40, shape.leafCount() / 15), random);
            }
            if (tree.isSnowy()) {
                spawnSnow(level, tree, shape, 40, random);
            }
        }

        //// Fazy ////
        if (phase.ordinal() != tree.clientSeenPhase) {
            // Only a direct CREAK to FALL change shakes the camera, centered on the entity with
            // radius 8. Power is 0.12 plus logCount/150 capped at 0.2, so 15 logs give 0.22.
            if (tree.clientSeenPhase == FallingTreeEntity.Phase.CREAK.ordinal()
                    && phase == FallingTreeEntity.Phase.FALL) {
                // Wstrzas przy przejsciu z trzeszczenia w upadek
                shake(mc, cfg, tree.position(),
                        0.12F + Math.min(0.2F, shape.logCount() / 150.0F), 8.0);
            }
            // Stored after the comparison so the CREAK check above sees the previous phase.
            tree.clientSeenPhase = phase.ordinal();
        }

        //// Spadający śnieg ////
        if (tree.isSnowy()) {
            // Continuous snowfall of 3 flakes per tick while creaking and 5 while falling; other
            // phases get none.
            if (phase == FallingTreeEntity.Phase.CREAK) {
                spawnSnow(level, tree, shape, 3, random);
            } else if (phase == FallingTreeEntity.Phase.FALL) {
                spawnSnow(level, tree, shape, 5, random);
            }
        }

        //// Urwane fragmenty ////
        int broken = tree.getBrokenCount();
        // If the broken count drops, the seen value simply follows it down, without effects.
        if (broken < tree.clientSeenBroken) {
            tree.clientSeenBroken = broken;
        }
        if (broken > tree.clientSeenBroken) {
            if (cfg.fallingLeaves) {
                List<TreeShape.Entry> entries = shape.entries();
                int limit = Math.min(broken, entries.size());
                int done = 0;
                // Walks only the entries broken since the last tick, up to min(broken, size).
                // Roughly one leaf entry in three is tried, and at most 30 particles are spawned
                // per tick. done counts only leaves that spawnLeaf actually emitted.
                for (int i = tree.clientSeenBroken; i < limit && done < 30; i++) {
                    TreeShape.Entry entry = entries.get(i);
                    if (entry.leaf() && random.nextInt(3) == 0) {
                        if (spawnLeaf(level, tree, entry, tree.getAngle(1.0F), random)) {
                            done++;
                        }
                    }
                }
            }
            // Updated even when leaves are disabled, so these entries are never replayed later.
            tree.clientSeenBroken = broken;
        }

        //// Liście w locie ////
        if (!cfg.fallingLeaves || shape.leafCount() == 0) {
            return;
        }
        int spawn;
        float speed = Math.abs(tree.getClientAngularSpeed());
        if (phase == FallingTreeEntity.Phase.FALL) {
            // Leaves per tick while falling are ceil(scale * force), with force = min(1.5,
            // speed*25 + 0.3) and scale = min(10, 1 + leafCount/60). For example, speed 0.02 and
            // 120 leaves give force 0.8, scale 3 and 3 leaves.
            float force = Math.min(1.5F, speed * 25.0F + 0.3F);
            float scale = Math.min(10.0F, 1.0F + shape.leafCount() / 60.0F);
            spawn = Mth.ceil(scale * force);
        } else if (phase == FallingTreeEntity.Phase.CREAK) {
            // While creaking, 0 or 1 leaf per tick; other phases pass 0, which spawnLeaves
            // ignores.
            spawn = random.nextInt(2);
        } else {
            spawn = 0;
        }
        spawnLeaves(level, tree, shape, spawn, random);
    }

    /**
     * Power is scaled linearly by closeness: full at distance 0 and none at or beyond the radius.
     * For example, power 0.5 at distance 7 with radius 14 and strength 1 adds 0.25. Nothing
     * happens when shake is disabled, strength is not positive or there is no local player.
     */
    private static void shake(Minecraft mc, BribelorConfig cfg, Vec3 at, float power, double radius) {
        if (!cfg.cameraShake || cfg.shakeStrength <= 0.0D) {
            return;
        }
        Player player = mc.player;
        if (player == null) {
            return;
        }
        double distance = player.position().distanceTo(at);
        double closeness = Mth.clamp(1.0D - distance / radius, 0.0D, 1.0D);
        if (closeness <= 0.0D) {
            return;
        }
        CameraShake.add((float) (power * closeness * cfg.shakeStrength));
    }

    /**
     * Emituje do {@code count} liści z jeszcze nieurwanych wpisów drzewa. Losuje najwyżej
     * {@code count * 3} wpisów, bo nie każdy wpis jest liściem.
     */
    private static void spawnLeaves(Level level, FallingTreeEntity tree, TreeShape shape, int count,
                                    RandomSource random) {
        if (count <= 0) {
            return;
        }
        List<TreeShape.Entry> entries = shape.entries();
        int broken = tree.getBrokenCount();
        // Once every entry is broken, nothing is left to pick from, and the nextInt bound below
        // would not be positive.
        if (broken >= entries.size()) {
            return;
        }
        float angle = tree.getAngle(1.0F);
        int attempts = count * 3;
        for (int i = 0; i < attempts && count > 0; i++) {
            // Picks uniformly among entries from index broken to the end; a non-leaf pick still
            // uses up an attempt.
            TreeShape.Entry entry = entries.get(broken + random.nextInt(entries.size() - broken));
            if (!entry.leaf()) {
                continue;
            }
            // The count drops even when spawnLeaf declines the block.
            count--;
            spawnLeaf(level, tree, entry, angle, random);
        }
    }

    /**
     * Emituje jedną cząstkę odpadającego liścia w pozycji podanego wpisu - używa tych samych
     * rodzajów cząstek co liście Minecrafta (zwykłe / barwione).
     *
     * @return {@code false}, gdy blok nie jest liściem lub nie sypie cząstkami liści
     */
    private static boolean spawnLeaf(Level level, FallingTreeEntity tree, TreeShape.Entry entry,
                                     float angle, RandomSource random) {
        BlockState state = entry.state();
        if (!(state.getBlock() instanceof LeavesBlock leaves)) {
            return false;
        }
        // The leaf block is reached through the mixin invoker interface to read its particle
        // chance and to spawn its own falling-leaf particle.
        FallingParticlesLeavesBlockInvoker access = (FallingParticlesLeavesBlockInvoker) leaves;
        // Liście, które nie sypią cząstkami, pomijamy
        if (access.bribelor$getLeafParticleChance() <= 0.0F) {
            return false;
        }
        // The particle goes into the block cell that contains the rotated entry center.
        BlockPos at = BlockPos.containing(tree.entryCenter(entry, angle));
        if (leaves instanceof TintedParticleLeavesBlock) {
            // Liście barwione kolorem biomu, w którym ROSŁY, nie tym w którym spadają
            BlockPos grownAt = tree.getOrigin().offset(entry.x(), entry.y(), entry.z());
            // Stays -1 when the block has no tint source at index 0.
            int color = -1;
            BlockTintSource source = Minecraft.getInstance().getBlockColors().getTintSource(state, 0);
            if (source != null) {
                try {
                    // The level is queried at the position where the leaf grew. If this throws a
                    // RuntimeException, the state-only color is used instead.
                    color = source.colorInWorld(state, (BlockAndTintGetter) level, grownAt);
                } catch (RuntimeException ignored) {
                    color = source.color(state);
                }
            }
            ParticleUtils.spawnParticleBelow(level, at, random,
                    ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, color));
        } else {
            access.bribelor$spawnFallingLeavesParticle(level, at, random);
        }
        return true;
    }

    /** Prosty opad płatków śniegu wkoło ośnieżonego drzewa. */
    private static void spawnSnow(Level level, FallingTreeEntity tree, TreeShape shape, int count,
                                  RandomSource random) {
        if (!Bribelor.CONFIG.snowEffects) {
            return;
        }
        // The same guard as in spawnLeaves, since nextInt needs a positive bound.
        List<TreeShape.Entry> entries = shape.entries();
        int broken = tree.getBrokenCount();
        if (broken >= entries.size()) {
            return;
        }
        float angle = tree.getAngle(1.0F);
        // Each flake starts half a block above a random unbroken entry's center, with Gaussian
        // horizontal jitter of 0.4. It drifts down at 0.05 per tick with a slight sideways spread.
        for (int i = 0; i < count; i++) {
            TreeShape.Entry entry = entries.get(broken + random.nextInt(entries.size() - broken));
            Vec3 c = tree.entryCenter(entry, angle);
            level.addParticle(ParticleTypes.SNOWFLAKE,
                    c.x + random.nextGaussian() * 0.4D, c.y + 0.5D, c.z + random.nextGaussian() * 0.4D,
                    random.nextGaussian() * 0.02D, -0.05D, random.nextGaussian() * 0.02D);
        }
    }
}
