// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = reg("air", new Block(p().noCollision().noLootTable().replaceable()));
    /**
     * No correct-tool requirement here; in Minecraft, stone mined without a pickaxe drops nothing.
     */
    public static final Block STONE = reg("stone", new Block(p().strength(1.5f, 6)));
    public static final Block DIRT = reg("dirt", new Block(p().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(p().strength(0.6f).sound(SoundType.GRASS)));
    public static final Block WATER = reg("water", new LiquidBlock(p().noCollision().strength(100).noLootTable().replaceable()));
    /**
     * No loot table here, unlike Minecraft, where snow layers dug with a shovel drop snowballs.
     */
    public static final Block SNOW = reg("snow", new SnowLayerBlock(p().strength(0.1f).sound(SoundType.SNOW).replaceable().noLootTable()));
    public static final Block SNOW_BLOCK = reg("snow_block", new Block(p().strength(0.2f).sound(SoundType.SNOW)));
    /**
     * No loot table here; Minecraft's short grass can drop wheat seeds.
     */
    public static final Block SHORT_GRASS = reg("short_grass", new Block(plant().replaceable().noLootTable()));
    public static final Block POPPY = reg("poppy", new Block(plant()));
    public static final Block OAK_SAPLING = reg("oak_sapling", new SaplingBlock(plant().randomTicks()));
    public static final Block SPRUCE_SAPLING = reg("spruce_sapling", new SaplingBlock(plant().randomTicks()));
    public static final Block DARK_OAK_SAPLING = reg("dark_oak_sapling", new SaplingBlock(plant().randomTicks()));
    public static final Block OAK_LOG = log("oak_log"), SPRUCE_LOG = log("spruce_log"), DARK_OAK_LOG = log("dark_oak_log"),
            STRIPPED_OAK_LOG = log("stripped_oak_log"), STRIPPED_SPRUCE_LOG = log("stripped_spruce_log"),
            STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log");
    public static final Block OAK_LEAVES = reg("oak_leaves", new TintedParticleLeavesBlock(0.01f, leaves()));
    public static final Block SPRUCE_LEAVES = reg("spruce_leaves", new TintedParticleLeavesBlock(0, leaves()));
    public static final Block DARK_OAK_LEAVES = reg("dark_oak_leaves", new TintedParticleLeavesBlock(0.01f, leaves()));
    public static final Block CHERRY_LEAVES = reg("cherry_leaves", new LeavesBlock(0.1f, leaves()));
    public static final Block BEE_NEST = reg("bee_nest", new BeehiveBlock(p().strength(0.3f).sound(SoundType.WOOD)));
    public static final Block OAK_FENCE = reg("oak_fence", new FenceBlock(p().strength(2, 3).sound(SoundType.WOOD)));
    public static final Block GLASS_PANE = reg("glass_pane", new IronBarsBlock(p().strength(0.3f).sound(SoundType.GLASS)));
    public static final Block COBBLESTONE_WALL = reg("cobblestone_wall", new WallBlock(p().strength(2, 6)));
    public static final Block OAK_STAIRS = reg("oak_stairs", new StairBlock(p().strength(2, 3).sound(SoundType.WOOD)));
    public static final Block GLASS = reg("glass", new Block(p().strength(0.3f).sound(SoundType.GLASS)));
    public static final Block TORCH = reg("torch", new Block(p().noCollision().instabreak().sound(SoundType.WOOD)));

    static {
        // Reading these fields loads Items, BlockEntityType and EntityType after every block above
        // is registered.
        Object items = Items.AIR, beehive = BlockEntityType.BEEHIVE, entities = EntityType.ITEM;
    }

    private static Properties p() { return Properties.of(); }
    private static Properties plant() { return p().noCollision().instabreak().sound(SoundType.GRASS); }
    private static Properties leaves() { return p().strength(0.2f).randomTicks().sound(SoundType.GRASS); }
    private static Block log(String id) { return reg(id, new RotatedPillarBlock(p().strength(2).sound(SoundType.WOOD))); }

    private static <B extends Block> B reg(String id, B block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }
}
