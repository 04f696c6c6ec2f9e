// Stand-in for Minecraft's Items: axes, stick, and a BlockItem with the same id for every vanilla block but air and water.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = reg("air", new Item(new Item.Properties()));
    public static final Item WOODEN_AXE = reg("wooden_axe", new AxeItem(6, 2, new Item.Properties().durability(59)));
    public static final Item IRON_AXE = reg("iron_axe", new AxeItem(8, 6, new Item.Properties().durability(250)));
    public static final Item STICK = reg("stick", new Item(new Item.Properties()));

    static {
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("minecraft") && !List.of("air", "water").contains(id.getPath())) {
                reg(id.getPath(), new BlockItem(BuiltInRegistries.BLOCK.getValue(id), new Item.Properties()));
            }
        }
    }

    private static Item reg(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), item);
    }
}
