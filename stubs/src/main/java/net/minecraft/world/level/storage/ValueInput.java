// Stand-in for Minecraft's ValueInput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.*;

/**
 * A class over a plain Map here, while Minecraft's ValueInput is an interface over tag data.
 */
public class ValueInput {
    public final Map<String, Object> tree;

    public ValueInput(Map<String, Object> tree) { this.tree = tree; }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object o = tree.get(key);
        try {
            return o == null ? Optional.empty() : Optional.ofNullable(codec.decode(o));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    public int getIntOr(String key, int d) { return tree.get(key) instanceof Number n ? n.intValue() : d; }
    public float getFloatOr(String key, float d) { return tree.get(key) instanceof Number n ? n.floatValue() : d; }
    public double getDoubleOr(String key, double d) { return tree.get(key) instanceof Number n ? n.doubleValue() : d; }
    public boolean getBooleanOr(String key, boolean d) { return tree.get(key) instanceof Boolean b ? b : d; }
    public String getStringOr(String key, String d) { return tree.get(key) instanceof String s ? s : d; }

    public Optional<int[]> getIntArray(String key) {
        return tree.get(key) instanceof int[] a ? Optional.of(a) : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public Optional<ValueInput> child(String key) {
        return tree.get(key) instanceof Map<?, ?> m ? Optional.of(new ValueInput((Map<String, Object>) m)) : Optional.empty();
    }
}
