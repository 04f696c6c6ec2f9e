// Stand-in for Minecraft's StateDefinition.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<S> states = new ArrayList<>();
    final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    public S any() { return states.get(0); }
    public List<S> getPossibleStates() { return states; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }
        /**
         * No duplicate check here; Minecraft's builder throws on a repeated property name.
         */
        public Builder<O, S> add(Property<?>... ps) { properties.addAll(List.of(ps)); return this; }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combos = List.of(Map.of());
            for (Property<?> p : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> m : combos) {
                    for (Comparable<?> v : p.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> c = new LinkedHashMap<>(m);
                        c.put(p, v);
                        next.add(c);
                    }
                }
                combos = next;
            }
            StateDefinition<O, S> d = new StateDefinition<>();
            for (Map<Property<?>, Comparable<?>> m : combos) {
                S s = factory.apply(owner, m);
                d.states.add(s);
                d.byValues.put(m, s);
            }
            return d;
        }
    }
}
