// Stand-in for Minecraft's SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.network.RegistryFriendlyByteBuf;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Item<?>[] items;

    private SynchedEntityData(Item<?>[] items) { this.items = items; }

    // Ids go on from the nearest superclass that defined any, in declaration order.
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer n = ID_COUNTS.get(c);
            if (n != null) {
                id = n;
                break;
            }
        }
        // There is no cap on ids here; Minecraft throws once an id exceeds 254.
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) { return (Item<T>) items[accessor.id()]; }
    public <T> T get(EntityDataAccessor<T> accessor) { return item(accessor).value; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = item(accessor);
        // No onSyncedDataUpdated callback fires on a change, unlike Minecraft.
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    // The changed values since the last call, or null when none changed.
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items) {
            if (i != null && i.dirty) {
                i.dirty = false;
                out.add(i.value());
            }
        }
        return out.isEmpty() ? null : out;
    }

    // The values that differ from their defaults, or null when none do.
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items) if (i != null && !Objects.equals(i.value, i.initial)) out.add(i.value());
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        // This only stores the values; Minecraft also checks that each serializer matches and
        // calls the entity's onSyncedDataUpdated hooks.
        for (DataValue<?> v : values) ((Item<Object>) items[v.id()]).value = v.value();
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T initial) {
            this.accessor = accessor;
            this.initial = initial;
            this.value = initial;
        }

        DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }
    }

    public static class Builder {
        private final List<Item<?>> items = new ArrayList<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            while (items.size() <= accessor.id()) items.add(null);
            items.set(accessor.id(), new Item<>(accessor, value));
            return this;
        }

        /**
         * Undefined ids stay null here, where Minecraft's builder throws when any id below the
         * highest has no value.
         */
        public SynchedEntityData build() { return new SynchedEntityData(items.toArray(new Item<?>[0])); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public void write(RegistryFriendlyByteBuf buf) {
            buf.writeByte(id);
            buf.writeVarInt(EntityDataSerializers.getSerializedId(serializer));
            serializer.codec().encode(buf, value);
        }

        public static DataValue<?> read(RegistryFriendlyByteBuf buf, int id) {
            return read(buf, id, EntityDataSerializers.getSerializer(buf.readVarInt()));
        }

        private static <T> DataValue<T> read(RegistryFriendlyByteBuf buf, int id, EntityDataSerializer<T> serializer) {
            return new DataValue<>(id, serializer, serializer.codec().decode(buf));
        }
    }
}
