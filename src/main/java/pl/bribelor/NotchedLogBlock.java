/*
 * A log that has been notched one to seven times, with the count kept in the CHOPS state. The
 * hitbox is a centred, full-height column that loses 1/16 block on every side per notch. The block
 * entity holds the original log state, so drops, pick-block and break particles all use the
 * original wood. The static helpers original, chops and stripped accept any block state: for
 * anything that is not a notched log they return the given state, 0 or the state unchanged.
 */
package pl.bribelor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Jeden fragment klody po nacieciu. Hitbox: coraz wezsza kolumna z kazdym
 * nacieciem. Oryginalny stan klody niesie BE.
 */
public class NotchedLogBlock extends Block implements EntityBlock {

    public static final int MAX_CHOPS = 7;
    /**
     * Valid values are 1 to 7. At 7 the column is only 2/16 of a block wide.
     */
    public static final IntegerProperty CHOPS = IntegerProperty.create("chops", 1, MAX_CHOPS);

    /**
     * Indexed directly by CHOPS. Slot 0 stays null and is never read, because CHOPS cannot be 0.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[MAX_CHOPS + 1];

    static {
        // Kazde kolejne naciecie symetrycznie zweza kolumne ku osi.
        for (int c = 1; c <= MAX_CHOPS; c++) {
            // halfWidth gives blocks, and times 16 gives pixels. For c=1: 7/16 → h=7 → box from 1
            // to 15 in x and z. For c=7: h=1 → box from 7 to 9.
            double h = halfWidth(c) * 16.0; // polszerokosc kolumny
            SHAPES[c] = Block.box(8 - h, 0, 8 - h, 8 + h, 16, 8 + h);
        }
    }

    /** Polowa szerokosci kolumny hitboxa (w blokach) dla n naciec:
     *  (8 - n) / 16, n ograniczone do 1..MAX_CHOPS. */
    public static double halfWidth(int chops) {
        // Clamping makes 0 behave like 1 and 10 behave like 7, so the width never reaches zero.
        // For example, chops=3 gives (8-3)/16 = 0.3125.
        int c = Math.max(1, Math.min(MAX_CHOPS, chops));
        return (8 - c) / 16.0;
    }

    public NotchedLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed notched log already counts as notched once.
        registerDefaultState(this.stateDefinition.any().setValue(CHOPS, 1));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHOPS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NotchedLogBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos,
                                  CollisionContext ctx) {
        // Block uses this shape for collision as well as for the outline, so entities can walk
        // into the cut-away space.
        return SHAPES[state.getValue(CHOPS)];
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void spawnDestroyParticles(Level level, Player player, BlockPos pos, BlockState state) {
        // Kruszenie fragmentu = particle okorowanej wersji oryginalnego drewna.
        level.levelEvent(player, 2001, pos, Block.getId(stripped(original(level, pos, state))));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // The drop is one item of the original log, whatever the notch count. If the loot context
        // carries no matching block entity, nothing drops.
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof NotchedLogBlockEntity nl) {
            return List.of(new ItemStack(nl.getOriginal().getBlock()));
        }
        return List.of();
    }

    /** Middle-click / block picker = oryginalny klocek drewna, nie fragment. */
    @Override
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean fullPick) {
        // Returns an empty stack when the block entity is missing.
        if (level.getBlockEntity(pos) instanceof NotchedLogBlockEntity nl)
            return new ItemStack(nl.getOriginal().getBlock());
        return ItemStack.EMPTY;
    }

    // --- wizualizacja oryginalnego klocka -------------------------------------

    /** Oryginalny stan niesiony przez BE (fallback = podany stan). */
    public static BlockState original(BlockGetter level, BlockPos pos, BlockState state) {
        // The block entity is read only when the state really is a notched log, so a stray block
        // entity at another block is ignored.
        if (state.is(Bribelor.NOTCHED_LOG) && level.getBlockEntity(pos) instanceof NotchedLogBlockEntity nl) {
            return nl.getOriginal();
        }
        return state;
    }

    /** Liczba naciec danego fragmentu (1-7) lub 0 jesli to nie nasz fragment. */
    public static int chops(BlockState state) {
        return state.is(Bribelor.NOTCHED_LOG) ? state.getValue(CHOPS) : 0;
    }

    /** Stripped wersja klocka (oak_log -> stripped_oak_log). */
    public static BlockState stripped(BlockState log) {
        // Builds "namespace:stripped_<path>" from the registry id, so minecraft:oak_log maps to
        // minecraft:stripped_oak_log. A path that already starts with "stripped_" is returned
        // unchanged.
        Identifier id = BuiltInRegistries.BLOCK.getKey(log.getBlock());
        if (id.getPath().startsWith("stripped_")) return log;
        Block target = BuiltInRegistries.BLOCK.getValue(
                Identifier.fromNamespaceAndPath(id.getNamespace(), "stripped_" + id.getPath()));
        // The block registry falls back to air for unknown ids, so a log with no stripped variant
        // is returned unchanged.
        if (target == null || target == Blocks.AIR) return log;
        BlockState s = target.defaultBlockState();
        // The axis is copied so that a sideways log keeps its orientation after stripping.
        if (log.hasProperty(BlockStateProperties.AXIS) && s.hasProperty(BlockStateProperties.AXIS)) {
            s = s.setValue(BlockStateProperties.AXIS, log.getValue(BlockStateProperties.AXIS));
        }
        return s;
    }
}
