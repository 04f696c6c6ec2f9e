// Stand-in for Minecraft's BuiltInRegistries; the first use also registers the vanilla blocks, items and types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Identifier.withDefaultNamespace("air"), Block::assignStateIds);
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"), null);
    /**
     * An unknown id gives null here; Minecraft's entity type registry falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null, null);
    public static final Registry<Identifier> CUSTOM_STAT = new Registry<>(null, null);

    static {
        Object bootstrap = Blocks.AIR;
    }
}
