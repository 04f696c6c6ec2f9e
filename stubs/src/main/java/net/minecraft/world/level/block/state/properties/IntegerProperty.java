// Stand-in for Minecraft's IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.*;
import java.util.stream.*;

public final class IntegerProperty extends Property<Integer> {
    private IntegerProperty(String name, List<Integer> values) { super(name, values); }

    public static IntegerProperty create(String name, int min, int max) {
        // No range check here; Minecraft's throws when min is negative or max is not above min.
        return new IntegerProperty(name, IntStream.rangeClosed(min, max).boxed().toList());
    }
}
