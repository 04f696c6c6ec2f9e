// Stand-in for Minecraft's ValueOutput: writes saved data into a plain tree (a Map of Java values).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.*;

/**
 * A class over a plain Map here, while Minecraft's ValueOutput is an interface over tag data.
 */
public class ValueOutput {
    public final Map<String, Object> tree;

    public ValueOutput(Map<String, Object> tree) { this.tree = tree; }
    public <T> void store(String key, Codec<T> codec, T value) { tree.put(key, codec.encode(value)); }
    public void putInt(String key, int v) { tree.put(key, v); }
    public void putFloat(String key, float v) { tree.put(key, v); }
    public void putDouble(String key, double v) { tree.put(key, v); }
    public void putBoolean(String key, boolean v) { tree.put(key, v); }
    public void putString(String key, String v) { tree.put(key, v); }
    public void putIntArray(String key, int[] v) { tree.put(key, v); }

    public ValueOutput child(String key) {
        Map<String, Object> m = new LinkedHashMap<>();
        tree.put(key, m);
        return new ValueOutput(m);
    }
}
