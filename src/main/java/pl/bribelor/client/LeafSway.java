package pl.bribelor.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import pl.bribelor.Bribelor;

/**
 * Kołysanie liści: kolor liści dostaje znacznik w kanale alfa.
 */
public final class LeafSway {

    /**
     * Keyed by list equality, so tint lists equal to one already seen share a single wrapped list.
     */
    private static final Map<List<BlockTintSource>, List<BlockTintSource>> CACHE =
            new ConcurrentHashMap<>();

    private LeafSway() {
    }

    /**
     * Wartość znacznika w kanale alfa (241..254), zależna od siły kołysania.
     */
    static int marker() {
        // For example, strength 0.5 gives level 5 and marker 0xF5; strength 0 is raised to 1 and
        // anything above 1.4 is capped at 14.
        int level = (int) Math.round(Bribelor.CONFIG.leafSwayStrength * 10.0);
        return 0xF0 + Math.max(1, Math.min(14, level));
    }

    /**
     * Dla liści zwraca listę źródeł tintu opakowanych znacznikiem; inne
     * bloki dostają listę bez zmian.
     */
    public static List<BlockTintSource> wrap(BlockState state, List<BlockTintSource> list) {
        if (!Bribelor.CONFIG.leafSway || list == null || list.isEmpty()) return list;
        // A block counts as a leaf if it is a LeavesBlock or carries the leaves tag.
        if (!(state.getBlock() instanceof LeavesBlock) && !state.is(BlockTags.LEAVES)) {
            return list;
        }
        return CACHE.computeIfAbsent(list, l -> {
            List<BlockTintSource> out = new ArrayList<>(l.size());
            for (BlockTintSource s : l) {
                // Null sources stay null so layer positions keep matching tint indices.
                out.add(s == null ? null : new Marked(s));
            }
            return Collections.unmodifiableList(out);
        });
    }

    /**
     * Przebudowuje geometrię świata, żeby zmiana ustawień objęła już
     * wczytane liście.
     */
    public static void refresh() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            mc.levelRenderer.invalidateCompiledGeometry(mc.level, mc.options,
                    mc.gameRenderer.mainCamera(), mc.getBlockColors());
        }
    }

    /**
     * Opakowuje źródło tintu i podmienia kanał alfa koloru w świecie na
     * znacznik; pozostałe wywołania przekazuje bez zmian.
     */
    private record Marked(BlockTintSource inner) implements BlockTintSource {

        @Override
        public int color(BlockState state) {
            return inner.color(state);
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            // The setting is checked on every call too, because cached wrappers outlive a change
            // to the setting.
            if (!Bribelor.CONFIG.leafSway) return inner.colorInWorld(state, level, pos);
            // Only the alpha byte is replaced; the RGB channels of the inner colour are kept.
            return (inner.colorInWorld(state, level, pos) & 0x00FFFFFF) | (LeafSway.marker() << 24);
        }

        @Override
        public int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            return inner.colorAsTerrainParticle(state, level, pos);
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            return inner.relevantProperties();
        }
    }
}
