// Example for the stand-in host: fells a small oak with an iron axe and prints what happened.
package example;

import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import pl.bribelor.Bribelor;
import pl.bribelor.FallingTreeEntity;

/**
 * Builds a flat patch and an oak, swings at its base until a FallingTreeEntity appears, then
 * prints each phase change and what is left.
 */
public class FellExample {
    public static void main(String[] args) {
        FabricLoaderImpl.launch();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // A 17x17 patch of grass over dirt, with its top at y=64, so the trunk starts at y=65.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
            set(level, x, 63, z, Blocks.DIRT);
            set(level, x, 64, z, Blocks.GRASS_BLOCK);
        }
        // Oak: five logs on grass, two wide leaf layers and a small crown.
        for (int y = 65; y <= 69; y++) set(level, 0, y, 0, Blocks.OAK_LOG);
        // Layers 67 and 68 get 5x5 leaves and layers 69 and 70 get 3x3. The air check skips the
        // trunk, giving 24 + 24 + 8 + 9 = 65 leaves around five logs.
        for (int y = 67; y <= 70; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            int r = y < 69 ? 2 : 1;
            if (Math.abs(x) <= r && Math.abs(z) <= r && level.getBlockState(new BlockPos(x, y, z)).isAir()) set(level, x, y, z, Blocks.OAK_LEAVES);
        }
        ServerPlayer player = server.getPlayerList().placeNewPlayer("Example");
        player.setPos(2.5, 65, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        System.out.println("Oak: " + count(level, true) + " logs, " + count(level, false) + " leaves; chop style " + Bribelor.CONFIG.chopStyle);

        BlockPos base = new BlockPos(0, 65, 0);
        AABB area = new AABB(base).inflate(24);
        int hits = 0;
        // Stops as soon as a falling tree exists, or after 40 hits, so a chop style that never
        // fells still ends.
        while (level.getEntitiesOfClass(FallingTreeEntity.class, area).isEmpty() && hits < 40) {
            player.gameMode.destroyBlock(base);
            hits++;
            System.out.println("hit " + hits + ": base block is " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(base).getBlock()));
            server.tickServer();
        }
        System.out.println("The tree fell after " + hits + " hits");

        FallingTreeEntity.Phase last = null;
        // At most 2400 ticks, which is 120 seconds at 20 ticks per second. Only phase changes are
        // printed.
        for (int tick = 1; tick <= 2400; tick++) {
            server.tickServer();
            var trees = level.getEntitiesOfClass(FallingTreeEntity.class, area);
            // Only the first tree found is followed, since this world holds just one.
            FallingTreeEntity.Phase phase = trees.isEmpty() ? null : trees.get(0).getPhase();
            if (phase != last) System.out.println("tick " + tick + ": falling tree " + (phase == null ? "gone" : phase));
            last = phase;
            // The loop also ends when the entity is gone, because some fall modes remove it.
            if (phase == null || phase == FallingTreeEntity.Phase.LYING) break;
        }

        System.out.println("Left in the world: " + count(level, true) + " logs, " + count(level, false) + " leaves");
        // TreeMap keeps the item ids sorted, so the printout has a stable order. merge sums the
        // counts of separate stacks of the same item.
        Map<String, Integer> items = new TreeMap<>();
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, area))
            items.merge(BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).toString(), e.getItem().getCount(), Integer::sum);
        System.out.println("Items dropped: " + items);
    }

    private static void set(ServerLevel level, int x, int y, int z, Block block) {
        // Flag 3 updates the neighbours and sends the change to clients.
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    private static int count(ServerLevel level, boolean logs) {
        int n = 0;
        // A 25x21x25 box, y 60 to 80, which covers the tree and where it can lie.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-12, 60, -12), new BlockPos(12, 80, 12)))
            if (level.getBlockState(p).is(logs ? Bribelor.TREE_LOGS : Bribelor.TREE_LEAVES)) n++;
        return n;
    }
}
