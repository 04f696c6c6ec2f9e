package pl.bribelor.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import pl.bribelor.ChopLyingPayload;
import pl.bribelor.Bribelor;
import pl.bribelor.FallingTreeEntity;
import pl.bribelor.TreeMath;
import pl.bribelor.TreeShape;

/**
 * Rąbanie leżącego drzewa po stronie klienta.
 *
 * <p>Gracz celuje w blok obróconego pnia i rąbie go jak zwykły blok;
 * ścięcie idzie do serwera przez {@link ChopLyingPayload}. Bloki wysłane
 * do ścięcia trafiają do {@link #PENDING} i do czasu odpowiedzi serwera
 * nie są rysowane ani celowane.
 */
public final class LyingTreeChopper {

    public static FallingTreeEntity target;
    public static TreeShape.Entry targetEntry;
    public static int targetIndex = -1;
    public static float progress;
    /** Cel widziany w poprzednim tiku (onPreAttack może zmienić {@link #target} przed tikiem). */
    private static FallingTreeEntity lastTarget;
    private static TreeShape.Entry lastTargetEntry;

    private static int delay;
    /** Tiki na bieżącym bloku; pierwszy tik nie dodaje postępu, chyba że blok pęka od razu. */
    private static int ticksOnTarget;
    /**
     * Bloki wysłane do ścięcia, czekające na serwer; wartość to tik
     * wysłania.
     */
    private static final Map<FallingTreeEntity, Map<TreeShape.Entry, Integer>> PENDING =
            new WeakHashMap<>();
    private static int clock;
    /** Licznik zamachów; dźwięk uderzenia co czwarty. */
    private static int swingTicks;

    public static boolean isPending(FallingTreeEntity tree, TreeShape.Entry entry) {
        Map<TreeShape.Entry, Integer> m = PENDING.get(tree);
        return m != null && m.containsKey(entry);
    }

    /** Czy drzewo ma bloki czekające na serwer. */
    public static boolean hasPending(FallingTreeEntity tree) {
        Map<TreeShape.Entry, Integer> m = PENDING.get(tree);
        return m != null && !m.isEmpty();
    }

    /** Usuwa wpisy starsze niż 40 tików lub bloki, których w drzewie już nie ma. */
    private static void cleanPending() {
        clock++;
        // Trees that are removed or have nothing left pending are dropped, so hasPending turns
        // false and inner-block culling comes back.
        PENDING.entrySet().removeIf(en -> {
            FallingTreeEntity tree = en.getKey();
            if (tree.isRemoved()) return true;
            List<TreeShape.Entry> entries = tree.getShape().entries();
            en.getValue().entrySet().removeIf(p -> clock - p.getValue() > 40
                    || !entries.contains(p.getKey()));
            return en.getValue().isEmpty();
        });
    }

    private LyingTreeChopper() {
    }

    /**
     * Wywoływane przed atakiem. Przy kliknięciu w leżące drzewo daje
     * zamach i dźwięk, a w trybie kreatywnym od razu ścina blok.
     *
     * @param clicks liczba kliknięć ataku
     * @return czy gracz celuje w leżące drzewo
     */
    public static boolean onPreAttack(Minecraft mc, LocalPlayer player, int clicks) {
        try {
            updateTarget(mc);
            if (target != null && clicks > 0) {
                hitFeedback(player, target, targetEntry);
                swingTicks = 1;
                if (player.isCreative()) {
                    cut();
                    // The delay stops held attack in tick from cutting again on the next tick in
                    // creative.
                    delay = 5;
                }
                return true;
            }
            return target != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Co tik: wybiera cel i przy wciśniętym ataku postępuje z rąbaniem. */
    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        if (player == null || level == null) {
            reset();
            return;
        }

        cleanPending();

        try {
            updateTarget(mc);
        } catch (RuntimeException e) {
            reset();
            return;
        }

        // Nowy cel zaczyna od zera.
        boolean changedTarget = target != lastTarget || targetEntry == null
                || !targetEntry.equals(lastTargetEntry);
        if (changedTarget) {
            progress = 0F;
            ticksOnTarget = 0;
        }
        lastTarget = target;
        lastTargetEntry = targetEntry;

        boolean holdingAttack = mc.options.keyAttack.isDown()
                && mc.gui.screen() == null && !player.isSpectator();

        if (!holdingAttack || target == null) {
            progress = 0F;
            swingTicks = 0;
            ticksOnTarget = 0;
            return;
        }

        // Przerwa po ścięciu bloku.
        if (delay > 0) {
            delay--;
            player.swing(InteractionHand.MAIN_HAND, true);
            return;
        }

        BlockState state = targetEntry.state();
        Vec3 center = target.entryCenter(targetEntry, target.getAngle(1F));
        BlockPos rayPos = BlockPos.containing(center);
        // Vanilla per-tick breaking speed measured at the block's current rotated position, scaled
        // by the config.
        float step = state.getDestroyProgress(player, level, rayPos)
                * (float) Bribelor.CONFIG.lyingChopSpeed;
        if (player.isCreative()) step = 1F;

        // Pierwszy tik na nowym bloku nie dodaje postępu, chyba że blok pęka od razu.
        if (ticksOnTarget++ > 0 || step >= 1F) {
            progress += step;
        }

        player.swing(InteractionHand.MAIN_HAND, true);

        SoundType sound = state.getSoundType();
        if (swingTicks++ % 4 == 0) {
            level.playLocalSound(center.x, center.y, center.z, sound.getHitSound(),
                    SoundSource.BLOCKS, (sound.getVolume() + 1F) / 8F, sound.getPitch() * 0.5F, false);
        }
        if (level.getRandom().nextDouble() < Bribelor.CONFIG.chopParticles) {
            // Cząstki na ściance bloku zwróconej do gracza.
            Vec3 toEye = player.getEyePosition().subtract(center).normalize().scale(0.52);
            level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    center.x + toEye.x + (level.getRandom().nextDouble() - 0.5) * 0.5,
                    center.y + toEye.y + (level.getRandom().nextDouble() - 0.5) * 0.5,
                    center.z + toEye.z + (level.getRandom().nextDouble() - 0.5) * 0.5,
                    0D, 0D, 0D);
        }

        if (progress >= 1F) {
            cut();
            progress = 0F;
            // Bez przerwy tylko przy natychmiastowym ścinaniu poza trybem kreatywnym.
            delay = step >= 1F && !player.isCreative() ? 0 : 5;
            ticksOnTarget = 0;
            swingTicks = 0;
        }
    }

    /**
     * Wysyła do serwera ścięcie celowanego bloku i zapisuje go jako
     * czekający na odpowiedź.
     */
    private static void cut() {
        if (target == null || targetEntry == null) return;
        if (ClientPlayNetworking.canSend(ChopLyingPayload.TYPE)) {
            ClientPlayNetworking.send(new ChopLyingPayload(target.getId(), targetIndex));
            // A block is marked pending only when the packet was actually sent; without a channel
            // nothing gets hidden.
            PENDING.computeIfAbsent(target, t -> new HashMap<>()).put(targetEntry, clock);
        }
        progress = 0F;
        ticksOnTarget = 0;
    }

    /**
     * Przecina promień z obróconym blokiem o środku {@code blockCenter},
     * sprowadzając promień do układu bloku.
     *
     * @return kwadrat odległości do punktu trafienia lub -1, gdy brak trafienia
     */
    private static double clipRotated(Vec3 start, Vec3 delta, Vec3 blockCenter,
                                      double dirX, double dirZ, double angle) {
        // Rotating by the negative angle about the same axis puts the ray in the frame of the
        // block, where it is an axis-aligned unit cube centred at zero.
        Vec3 s = TreeMath.rotate(start.x - blockCenter.x, start.y - blockCenter.y,
                start.z - blockCenter.z, dirZ, -dirX, -angle);
        Vec3 d = TreeMath.rotate(delta.x, delta.y, delta.z, dirZ, -dirX, -angle);

        double minT = 0D;
        double maxT = 1D;
        double[] o = {s.x, s.y, s.z};
        double[] dir = {d.x, d.y, d.z};

        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1.0E-9) {
                // A ray parallel to a slab misses unless its start lies between the planes.
                if (o[axis] < -0.5 || o[axis] > 0.5) return -1D;
                continue;
            }

            double near = (-0.5 - o[axis]) / dir[axis];
            double far = (0.5 - o[axis]) / dir[axis];

            if (near > far) {
                double temp = near;
                near = far;
                far = temp;
            }

            if (near > minT) minT = near;
            if (far < maxT) maxT = far;
            if (minT > maxT) return -1D;
        }
        // minT is a fraction of the ray, so the squared distance is |delta|² times minT²; a start
        // inside the cube gives 0.
        return delta.lengthSqr() * minT * minT;
    }

    /**
     * Zamach i dźwięk uderzenia w blok leżącego drzewa.
     */
    private static void hitFeedback(LocalPlayer player, FallingTreeEntity tree,
                                    TreeShape.Entry entry) {
        player.swing(InteractionHand.MAIN_HAND, true);
        BlockState state = entry.state();
        Vec3 center = tree.entryCenter(entry, tree.getAngle(1F));
        SoundType sound = state.getSoundType();
        player.level().playLocalSound(center.x, center.y, center.z, sound.getHitSound(),
                SoundSource.BLOCKS, (sound.getVolume() + 1F) / 8F, sound.getPitch() * 0.5F, false);
    }

    private static void reset() {
        target = null;
        lastTarget = null;
        targetEntry = null;
        targetIndex = -1;
        progress = 0F;
    }

    /** Szuka najbliższego bloku leżącego drzewa na linii wzroku gracza. */
    private static void updateTarget(Minecraft mc) {
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        FallingTreeEntity keepTree = target;
        TreeShape.Entry keepEntry = targetEntry;
        target = null;
        targetEntry = null;
        targetIndex = -1;
        // The target is cleared before these early returns, so a spectator or missing level never
        // keeps a stale target.
        if (player == null || level == null || player.isSpectator()) return;

        Vec3 eye = player.getEyePosition();
        double reach = player.blockInteractionRange();
        Vec3 end = eye.add(player.getViewVector(1F).scale(reach));
        // Distances are compared squared throughout, starting from reach².
        double bestDist = reach * reach;

        // Blok lub inny byt bliżej niż drzewo zasłania drzewo.
        HitResult hit = mc.hitResult;
        // Only hits nearer than the tree cut the search short; another falling tree is not treated
        // as an obstacle.
        if (hit instanceof BlockHitResult && hit.getType() == HitResult.Type.BLOCK) {
            bestDist = Math.min(bestDist, hit.getLocation().distanceToSqr(eye));
        } else if (hit instanceof EntityHitResult eh
                && !(eh.getEntity() instanceof FallingTreeEntity) && hit.getType() == HitResult.Type.ENTITY) {
            bestDist = Math.min(bestDist, hit.getLocation().distanceToSqr(eye));
        }

        AABB box = new AABB(eye, end).inflate(1D);
        double stickyDist = Double.MAX_VALUE;
        int stickyIndex = -1;

        for (FallingTreeEntity tree : level.getEntitiesOfClass(FallingTreeEntity.class,
                box.inflate(64D), FallingTreeEntity::isLying)) {
            float angle = tree.getAngle(1F);
            Vec3 delta = end.subtract(eye);

            List<TreeShape.Entry> entries = tree.getShape().entries();
            for (int i = Math.max(0, tree.getBrokenCount()); i < entries.size(); i++) {
                TreeShape.Entry entry = entries.get(i);
                if (isPending(tree, entry)) continue;
                Vec3 center = tree.entryCenter(entry, angle);
                // A block is skipped only when it is both outside the ray box and beyond reach
                // plus one.
                if (!box.contains(center) && center.distanceToSqr(eye) > (reach + 1D) * (reach + 1D)) {
                    continue;
                }

                double dist = clipRotated(eye, delta, center, tree.getDirX(), tree.getDirZ(), angle);
                if (dist < 0D) continue;
                // Zapamiętuje poprzedni cel, jeśli nadal jest trafiany.
                if (tree == keepTree && entry.equals(keepEntry) && dist < bestDist + 1D) {
                    stickyDist = dist;
                    stickyIndex = i;
                }
                if (dist < bestDist) {
                    bestDist = dist;
                    target = tree;
                    targetEntry = entry;
                    targetIndex = i;
                }
            }
        }

        // Zostaje przy poprzednim celu, jeśli jest dalej o mniej niż 0.6 bloku.
        if (stickyIndex >= 0 && target != null
                && (target != keepTree || !keepEntry.equals(targetEntry))
                && Math.sqrt(stickyDist) - Math.sqrt(bestDist) < 0.6) {
            target = keepTree;
            targetEntry = keepEntry;
            targetIndex = stickyIndex;
        }
    }
}
