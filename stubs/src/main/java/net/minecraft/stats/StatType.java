// Stand-in for Minecraft's StatType.
package net.minecraft.stats;

import java.util.*;

public class StatType<T> {
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>()); }
    /**
     * The formatter is ignored here, unlike Minecraft, where it is kept with the new stat.
     */
    public Stat<T> get(T value, StatFormatter formatter) { return get(value); }
}
