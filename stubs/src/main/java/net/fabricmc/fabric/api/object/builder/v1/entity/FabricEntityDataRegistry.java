// Stand-in for Fabric's FabricEntityDataRegistry.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.network.syncher.*;
import net.minecraft.resources.Identifier;

public final class FabricEntityDataRegistry {
    public static void register(Identifier id, EntityDataSerializer<?> serializer) {
        // The id is ignored here; Fabric registers the serializer under it.
        EntityDataSerializers.registerSerializer(serializer);
    }
}
