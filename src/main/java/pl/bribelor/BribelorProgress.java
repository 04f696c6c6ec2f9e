/*
 * Counts felled trees per player as a custom statistic and grants the mod's advancements. init
 * must run once at startup to register the stat and cache it, and onTreeFelled depends on that
 * cached value. Each award also grants the "root" advancement, so the mod's tree is unlocked
 * together with any milestone.
 */
package pl.bribelor;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatFormatter;
import net.minecraft.stats.Stats;

/**
 * Postep drzewiarza: statystyka + kamienie milowe (advancements).
 */
public final class BribelorProgress {

    /** Licznik scietych drzew (custom stat, per gracz). */
    public static final Identifier TREES_FELLED = Bribelor.id("trees_felled");

    private BribelorProgress() {}

    /**
     * Stays null until init runs. onTreeFelled checks for null and then skips the hundred-tree
     * milestone.
     */
    private static Stat<Identifier> treesFelledStat;

    public static void init() {
        // For custom stats the identifier is registered as both key and value. Stats.CUSTOM.get
        // then returns the Stat object with the default number formatter.
        Registry.register(BuiltInRegistries.CUSTOM_STAT, TREES_FELLED, TREES_FELLED);
        treesFelledStat = Stats.CUSTOM.get(TREES_FELLED, StatFormatter.DEFAULT);
    }

    /** Nadaj advancement (razem z korzeniem drzewka postepow). */
    public static void award(ServerPlayer player, String path) {
        // Disabling advancements in the config also silences every milestone triggered from
        // onTreeFelled.
        if (player == null || !Bribelor.CONFIG.advancements) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        // An advancement that does not exist on the server returns null and is skipped. Each one
        // is granted through its criterion named "done".
        AdvancementHolder root = server.getAdvancements().get(Bribelor.id("root"));
        if (root != null) player.getAdvancements().award(root, "done");
        AdvancementHolder adv = server.getAdvancements().get(Bribelor.id(path));
        if (adv != null) player.getAdvancements().award(adv, "done");
    }

    /** Sprawdz kamienie milowe po scieciu drzewa. */
    public static void onTreeFelled(ServerPlayer player, TreeShape shape,
                                    int greatTrunks, int hives) {
        if (player == null) return;
        // The stat goes up before the checks below, so on the hundredth tree the read-back value
        // is already 100 and "hundred" is granted.
        player.awardStat(TREES_FELLED);

        award(player, "first_tree");
        // Either condition is enough: for example, 30 logs with 4 great trunks earns "giant", and
        // so do 40 logs with none.
        if (shape.logCount() >= 40 || greatTrunks >= 4) award(player, "giant");
        if (hives > 0 && Bribelor.CONFIG.angryBees) award(player, "bees");

        if (treesFelledStat != null
                && player.getStats().getValue(treesFelledStat) >= 100) {
            award(player, "hundred");
        }
    }
}
