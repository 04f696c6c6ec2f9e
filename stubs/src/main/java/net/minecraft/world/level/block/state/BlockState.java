// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    public static final Codec<BlockState> CODEC = new Codec<>(BlockState::encode, BlockState::decode);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    private static Object encode(BlockState s) {
        Map<String, Object> m = new LinkedHashMap<>(), props = new LinkedHashMap<>();
        m.put("Name", BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString());
        for (Property<?> p : s.getProperties()) props.put(p.getName(), name(s, p));
        m.put("Properties", props);
        return m;
    }

    private static <T extends Comparable<T>> String name(BlockState s, Property<T> p) { return p.getName(s.getValue(p)); }

    private static BlockState decode(Object tree) {
        Map<?, ?> m = (Map<?, ?>) tree, props = (Map<?, ?>) m.get("Properties");
        BlockState s = BuiltInRegistries.BLOCK.getValue(Identifier.parse((String) m.get("Name"))).defaultBlockState();
        for (Property<?> p : s.getProperties()) if (props.get(p.getName()) instanceof String v) s = with(s, p, v);
        return s;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String value) {
        return p.getValue(value).map(v -> s.setValue(p, v)).orElse(s);
    }
}
