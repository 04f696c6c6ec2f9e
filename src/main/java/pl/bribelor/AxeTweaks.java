package pl.bribelor;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Axe "tweaks": right-click a fence / connected pane / wall / stair with the main-hand axe to toggle
 * a connection or cycle a shape. Toggling stores a forced state per block-pos in the chunk's
 * {@link #FORCED} attachment; {@link #apply} turns a state into its forced form.
 *
 * <p>Shift-axe drops the forced values and restores the natural shape.
 */
public final class AxeTweaks {
    private AxeTweaks() {}

    /**
     * Per-chunk forced block states (Fabric attachment): {@code posKey → "blockId;prop=val;…"}.
     * Stored on the chunk, so it is loaded, unloaded and persisted together with it.
     */
    public static final AttachmentType<Map<String, String>> FORCED = AttachmentRegistry.create(
            Bribelor.id("forced_states"), b -> b
                    .persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING))
                    .initializer(HashMap::new));

    /** Older attachment layout without block id ({@code posKey → int}). */
    public static final AttachmentType<Map<String, Integer>> LEGACY_CUT = AttachmentRegistry.create(
            Bribelor.id("cut_fence_sides"), b -> b
                    .persistent(Codec.unboundedMap(Codec.STRING, Codec.INT))
                    .initializer(HashMap::new));

    /** Public entry point so the class is loaded/initialized from the mod initializer. */
    public static void init() { }

    /** Whether the block belongs to a family whose state can be forced (panes/fences, stairs, walls). */
    public static boolean adjustable(Block block) {
        return block instanceof CrossCollisionBlock
                || block instanceof StairBlock
                || block instanceof WallBlock;
    }

    /** The chunk holding {@code pos} if (and only if) it is loaded; loads nothing. Null otherwise. */
    private static ChunkAccess chunk(BlockGetter level, BlockPos pos) {
        // Passing false to getChunk means an unloaded chunk gives null instead of being loaded or
        // generated; callers treat that as "nothing forced".
        return level instanceof LevelReader r
                ? r.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.EMPTY, false)
                : null;
    }

    /** Forced properties for one block; empty map if none / different block / chunk not loaded. */
    private static Map<String, String> read(BlockGetter level, BlockPos pos, Block block) {
        ChunkAccess chunk = chunk(level, pos);
        if (chunk == null) return Map.of();
        Map<String, String> all = chunk.getAttached(FORCED);
        if (all == null || all.isEmpty()) return Map.of();
        // Positions are keyed by the decimal string of BlockPos.asLong, the same form write and
        // forget use.
        String raw = all.get(Long.toString(pos.asLong()));
        if (raw == null) return Map.of();
        String[] parts = raw.split(";");
        // The stored block id must match the current block, so a value left at a reused position
        // by another block type is ignored.
        if (parts.length == 0
                || !parts[0].equals(BuiltInRegistries.BLOCK.getKey(block).toString())) return Map.of();
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // Entries with no '=' or an empty name are skipped; a value may itself contain '='.
            if (eq > 0) values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return values;
    }

    /** Store (or, when empty, drop) the forced properties for one block. */
    private static void write(Level level, BlockPos pos, Block block, Map<String, String> values) {
        // Unlike read, this loads the chunk if needed; it is only called for blocks just read from
        // the level.
        ChunkAccess chunk = level.getChunk(pos);
        Map<String, String> old = chunk.getAttached(FORCED);
        // The attachment map is copied and set back rather than changed in place, so setAttached
        // sees a new value every time.
        Map<String, String> all = old == null ? new HashMap<>() : new HashMap<>(old);
        String key = Long.toString(pos.asLong());
        if (values.isEmpty()) {
            all.remove(key);
        } else {
            StringBuilder sb = new StringBuilder(BuiltInRegistries.BLOCK.getKey(block).toString());
            values.forEach((k, v) -> sb.append(';').append(k).append('=').append(v));
            all.put(key, sb.toString());
        }
        // An empty map is removed instead of stored, so chunks without overrides carry no
        // attachment.
        if (all.isEmpty()) chunk.removeAttached(FORCED);
        else chunk.setAttached(FORCED, all);
    }

    /** Drop a block's forced override so position reuse can't leak to a new block. */
    public static void forget(Level level, BlockPos pos) {
        ChunkAccess chunk = level.getChunk(pos);
        Map<String, String> all = chunk.getAttached(FORCED);
        if (all == null || !all.containsKey(Long.toString(pos.asLong()))) return;
        Map<String, String> copy = new HashMap<>(all);
        copy.remove(Long.toString(pos.asLong()));
        if (copy.isEmpty()) chunk.removeAttached(FORCED); else chunk.setAttached(FORCED, copy);
    }

    /** The state of {@code state} as it should appear at {@code pos}, with forced properties applied. */
    public static BlockState apply(BlockState state, BlockGetter level, BlockPos pos) {

        // cheap gate before the map lookup
        if (!adjustable(state.getBlock())) return state;

        Map<String, String> forced = read(level, pos, state.getBlock());
        if (forced.isEmpty()) return state;
        // Only properties the state really has are applied; unknown names and unparsable values
        // leave the state unchanged.
        for (Property<?> p : state.getProperties()) {
            String v = forced.get(p.getName());
            if (v != null) state = withValue(state, p, v);
        }
        return state;
    }

    /** Typed helper: set property {@code p} on {@code state} from its string form, if valid. */
    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String value) {
        Optional<T> parsed = p.getValue(value);
        return parsed.isPresent() ? state.setValue(p, parsed.get()) : state;
    }

    /** The horizontal side that was clicked: near the centre the hit face if horizontal, otherwise
     *  the opposite of the player's facing; away from the centre the dominant offset direction. */
    private static Direction clickedSide(Player player, BlockHitResult hit, BlockPos pos) {
        Vec3 rel = hit.getLocation().subtract(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Within 0.2 of the centre on both axes the offset gives no clear side, so the hit face or
        // the player's facing decides.
        if (Math.abs(rel.x) < 0.2 && Math.abs(rel.z) < 0.2) {
            Direction face = hit.getDirection();
            return face.getAxis().isHorizontal() ? face : player.getDirection().getOpposite();
        }
        return Math.abs(rel.x) > Math.abs(rel.z) ? (rel.x > 0 ? Direction.EAST : Direction.WEST)
                : (rel.z > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    /** The per-toggle config gate for this block's family (see {@link BribelorConfig}). */
    private static boolean allowed(Block block) {
        BribelorConfig c = Bribelor.CONFIG;
        if (!c.axeTweaks) return false;
        // FenceBlock is tested before CrossCollisionBlock because fences are also cross-collision
        // blocks and have their own switch.
        if (block instanceof FenceBlock) return c.axeFences;
        if (block instanceof CrossCollisionBlock) return c.axePanes;
        if (block instanceof WallBlock) return c.axeWalls;
        if (block instanceof StairBlock) return c.axeStairs;
        return false;
    }

    /** Right-click a fence/pane/wall/stair with the main-hand axe → toggle or cycle; shift → restore. */
    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // only the main hand mutates: avoids the double fire (main + off)
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator()) return InteractionResult.PASS;
        // only axes
        if (!player.getMainHandItem().is(ItemTags.AXES)) return InteractionResult.PASS;

        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (!adjustable(block) || !allowed(block)) return InteractionResult.PASS;

        String id = BuiltInRegistries.BLOCK.getKey(block).getPath();
        // Stairs whose registry path contains "copper" are left to their own axe interaction.
        if (block instanceof StairBlock && id.contains("copper")) return InteractionResult.PASS;

        // The client reports success so the hand swings and the click is not passed on, while the
        // state change happens only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS; // mutate server-side only

        // shift: drop forced values → natural shape back
        if (player.isShiftKeyDown()) {
            // Overrides are removed before the neighbour-based shape is worked out and set, so
            // apply cannot put them back.
            write(level, pos, block, Map.of());
            BlockState natural = Block.updateFromNeighbourShapes(state, level, pos);
            level.setBlock(pos, natural, Block.UPDATE_ALL);
            level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 0.8f, 1.2f);
            return InteractionResult.SUCCESS;
        }

        // Earlier forced values for this block are kept, and only the clicked property is added or
        // replaced.
        Map<String, String> forced = new LinkedHashMap<>(read(level, pos, block));
        BlockState updated = state;
        if (block instanceof CrossCollisionBlock) {
            Direction side = clickedSide(player, hit, pos);
            BooleanProperty prop = CrossCollisionBlock.PROPERTY_BY_DIRECTION.get(side);
            boolean value = !state.getValue(prop);
            updated = state.setValue(prop, value);
            forced.put(prop.getName(), Boolean.toString(value));
            // The neighbour on the clicked side gets the same value on its facing side, so both
            // halves of the connection agree.
            mirror(level, pos.relative(side), side.getOpposite(), Boolean.toString(value),
                    block instanceof FenceBlock ? FenceBlock.class : IronBarsBlock.class);
        } else if (block instanceof StairBlock) {
            StairsShape next = switch (state.getValue(StairBlock.SHAPE)) {
                case STRAIGHT -> StairsShape.INNER_LEFT;
                case INNER_LEFT -> StairsShape.INNER_RIGHT;
                case INNER_RIGHT -> StairsShape.OUTER_LEFT;
                case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
                case OUTER_RIGHT -> StairsShape.STRAIGHT;
            };
            updated = state.setValue(StairBlock.SHAPE, next);
            forced.put(StairBlock.SHAPE.getName(), next.getSerializedName());
        } else if (block instanceof WallBlock) {
            Vec3 rel = hit.getLocation().subtract(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            // A click on the top face within 0.25 of the centre toggles the post; anywhere else
            // cycles a side through NONE, LOW, TALL.
            if (hit.getDirection() == Direction.UP
                    && Math.abs(rel.x) < 0.25 && Math.abs(rel.z) < 0.25) {
                boolean up = !state.getValue(WallBlock.UP);
                updated = state.setValue(WallBlock.UP, up);
                forced.put(WallBlock.UP.getName(), Boolean.toString(up));
            } else {
                Direction side = clickedSide(player, hit, pos);
                EnumProperty<WallSide> prop = WallBlock.PROPERTY_BY_DIRECTION.get(side);
                WallSide next = switch (state.getValue(prop)) {
                    case NONE -> WallSide.LOW;
                    case LOW -> WallSide.TALL;
                    case TALL -> WallSide.NONE;
                };
                updated = state.setValue(prop, next);
                forced.put(prop.getName(), next.getSerializedName());
                mirror(level, pos.relative(side), side.getOpposite(), next.getSerializedName(), WallBlock.class);
            }
        }
        // The override is stored before setBlock, so neighbour updates started by setBlock already
        // see it.
        write(level, pos, block, forced);
        level.setBlock(pos, updated, Block.UPDATE_ALL);
        level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 1.0f, 0.9f);
        return InteractionResult.SUCCESS;
    }

    /** Mirror a toggled connection onto the touching neighbour of the same kind, forcing the
     *  matching side there as well. */
    private static void mirror(Level level, BlockPos pos, Direction side, String value, Class<?> type) {
        BlockState state = level.getBlockState(pos);
        // Only a neighbour of the same family is changed, e.g. a fence next to a fence; other
        // blocks are left alone.
        if (!type.isInstance(state.getBlock())) return;
        Property<?> prop = state.getBlock() instanceof WallBlock
                ? WallBlock.PROPERTY_BY_DIRECTION.get(side)
                : CrossCollisionBlock.PROPERTY_BY_DIRECTION.get(side);

        // The neighbour may still lack this side property, and then nothing is written.
        if (!state.hasProperty(prop)) return;
        Map<String, String> forced = new LinkedHashMap<>(read(level, pos, state.getBlock()));
        forced.put(prop.getName(), value);
        write(level, pos, state.getBlock(), forced);
        level.setBlock(pos, withValue(state, prop, value), Block.UPDATE_ALL);
    }
}
