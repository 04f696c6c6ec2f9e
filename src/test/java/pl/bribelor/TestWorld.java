package pl.bribelor;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** A fresh server world for one test: the mod booted once, default config, flat grass over dirt, tree builders. */
public class TestWorld {
    /**
     * The ground spans -R..R, 33x33 blocks. Counts and entity searches reach 8 blocks beyond it.
     */
    public static final int R = 16;
    public static final int GROUND = 64;

    public final MinecraftServer server;
    public final ServerLevel level;

    /**
     * Resets the static state that outlives a world: the config, the disabled players and chop
     * progress.
     */
    public TestWorld() {
        FabricLoaderImpl.launch();
        Bribelor.CONFIG = new BribelorConfig();
        Bribelor.DISABLED_PLAYERS.clear();
        try {
            // PROGRESS is private, so it is reached by reflection. Renaming it makes every test
            // fail here.
            var f = ChopTracker.class.getDeclaredField("PROGRESS");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = new MinecraftServer();
        level = server.overworld();
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                set(new BlockPos(x, GROUND - 1, z), Blocks.DIRT);
                set(new BlockPos(x, GROUND, z), Blocks.GRASS_BLOCK);
            }
        }
    }

    public void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    public Block at(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    /** A survival player standing on the ground at x, z with the item in the main hand (null: empty). */
    public ServerPlayer player(String name, double x, double z, Item item) {
        ServerPlayer p = server.getPlayerList().placeNewPlayer(name);
        // GROUND + 1 is the first air layer above the grass.
        p.setPos(x, GROUND + 1, z);
        if (item != null) p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return p;
    }

    /** An oak with {@code logs} logs on the ground at x, z and a natural crown; returns the base log. */
    public BlockPos oak(int x, int z, int logs) {
        BlockPos base = new BlockPos(x, GROUND + 1, z);
        for (int y = 0; y < logs; y++) set(base.above(y), Blocks.OAK_LOG);
        // Two 5x5 layers start three below the top log, and two 3x3 layers start at the top log.
        // For 5 logs that is 48 + 8 + 9 = 65 leaves.
        crown(base.above(logs - 3), 2, 0, 2, Blocks.OAK_LEAVES);
        crown(base.above(logs - 1), 1, 0, 2, Blocks.OAK_LEAVES);
        return base;
    }

    /** A dark oak: a 2x2 trunk of six layers (x..x+1, z..z+1) under a wide crown; returns the base at x, z. */
    public BlockPos darkOak(int x, int z) {
        BlockPos base = new BlockPos(x, GROUND + 1, z);
        for (int y = 0; y < 6; y++) {
            for (BlockPos p : List.of(base, base.east(), base.south(), base.east().south())) set(p.above(y), Blocks.DARK_OAK_LOG);
        }
        // Two 8x8 layers at heights 4 and 5 around the trunk, and a 6x6 layer on top. That gives
        // 60 + 60 + 36 = 156 leaves and 24 logs.
        crown(base.above(4), 3, 1, 2, Blocks.DARK_OAK_LEAVES);
        crown(base.above(6), 2, 1, 1, Blocks.DARK_OAK_LEAVES);
        return base;
    }

    /** A 5x5 ring of oak logs, three high, with its corner at x, z. */
    public void logHouse(int x, int z) {
        for (int y = 1; y <= 3; y++) {
            for (int i = 0; i < 5; i++) {
                // Corners are set twice, leaving 16 logs a layer and 48 in all.
                for (int[] c : new int[][]{{i, 0}, {i, 4}, {0, i}, {4, i}}) set(new BlockPos(x + c[0], GROUND + y, z + c[1]), Blocks.OAK_LOG);
            }
        }
    }

    /** Leaves filling the air of a box from -radius to radius + wide around bottom, layers high. */
    private void crown(BlockPos bottom, int radius, int wide, int layers, Block leaves) {
        // betweenClosed reuses one mutable position, so it is copied before use.
        for (BlockPos p : BlockPos.betweenClosed(bottom.offset(-radius, 0, -radius), bottom.offset(radius + wide, layers - 1, radius + wide))) {
            if (level.getBlockState(p).isAir()) set(p.immutable(), leaves);
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Ticks until the condition holds; false when it did not within max ticks. */
    public boolean tickUntil(BooleanSupplier done, int max) {
        // The condition is checked before each tick, so one that already holds costs no tick.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) server.tickServer();
        return done.getAsBoolean();
    }

    public List<FallingTreeEntity> trees() {
        return level.getEntitiesOfClass(FallingTreeEntity.class, area());
    }

    /** Items of this kind lying in the world. */
    public int items(ItemLike item) {
        return level.getEntitiesOfClass(ItemEntity.class, area(), e -> e.getItem().is(item.asItem())).stream()
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** Blocks of this kind in the world above the ground. */
    public int count(Block block) {
        int n = 0;
        // Starts above the grass, so ground blocks are never counted.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-R, GROUND + 1, -R), new BlockPos(R, GROUND + 24, R))) {
            if (at(p) == block) n++;
        }
        return n;
    }

    private static AABB area() {
        return new AABB(-R - 8, 0, -R - 8, R + 8, 200, R + 8);
    }
}
