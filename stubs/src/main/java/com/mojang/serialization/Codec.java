// Stand-in for DataFixerUpper's Codec: converts values to and from a plain tree (maps, lists, boxed values).
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

/**
 * Encodes straight to plain Java objects. DataFixerUpper's Codec encodes through DynamicOps and
 * reports failures as a DataResult, while this stub's casts throw ClassCastException instead.
 */
public final class Codec<A> {
    public static final Codec<String> STRING = new Codec<>(s -> s, o -> (String) o);
    public static final Codec<Integer> INT = new Codec<>(i -> i, o -> ((Number) o).intValue());
    public static final Codec<Long> LONG = new Codec<>(l -> l, o -> ((Number) o).longValue());

    private final Function<A, Object> encoder;
    private final Function<Object, A> decoder;

    public Codec(Function<A, Object> encoder, Function<Object, A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public Object encode(A value) { return encoder.apply(value); }
    public A decode(Object tree) { return decoder.apply(tree); }

    public Codec<List<A>> listOf() {
        return new Codec<>(l -> l.stream().map(this::encode).toList(),
                o -> ((List<?>) o).stream().map(this::decode).toList());
    }

    public static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>(m -> {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put((String) keys.encode(k), values.encode(v)));
            return out;
        }, o -> {
            Map<K, V> out = new HashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> out.put(keys.decode(k), values.decode(v)));
            return out;
        });
    }
}
