// Stand-in for Minecraft's EntityDataSerializers.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.*;

public final class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> SERIALIZERS = new ArrayList<>();
    /**
     * Ids follow this list's order, so they differ from Minecraft's numbering, which holds more
     * serializers.
     */
    public static final EntityDataSerializer<Integer> INT = add(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = add(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = add(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = add(StreamCodec.of(
            (b, p) -> b.writeLong(p.asLong()), b -> BlockPos.of(b.readLong())));
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = add(StreamCodec.of((b, v) -> {
        b.writeFloat(v.x());
        b.writeFloat(v.y());
        b.writeFloat(v.z());
    }, b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat())));
    /**
     * Carries only the count, item id and damage; Minecraft's codec sends the whole stack with all
     * its components.
     */
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = add(StreamCodec.of((b, s) -> {
        b.writeVarInt(s.getCount());
        if (s.isEmpty()) return;
        b.writeUtf(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        b.writeVarInt(s.getDamageValue());
    }, b -> {
        int n = b.readVarInt();
        if (n <= 0) return ItemStack.EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(b.readUtf())), n);
        s.setDamageValue(b.readVarInt());
        return s;
    }));

    private static <T> EntityDataSerializer<T> add(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        EntityDataSerializer<T> s = EntityDataSerializer.forValueType(codec);
        registerSerializer(s);
        return s;
    }

    public static void registerSerializer(EntityDataSerializer<?> serializer) { SERIALIZERS.add(serializer); }
    public static int getSerializedId(EntityDataSerializer<?> serializer) { return SERIALIZERS.indexOf(serializer); }
    public static EntityDataSerializer<?> getSerializer(int id) { return SERIALIZERS.get(id); }
}
