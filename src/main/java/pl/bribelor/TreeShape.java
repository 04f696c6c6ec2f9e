package pl.bribelor;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * An immutable list of tree blocks, each a block state at a relative position with a {@link Entry#kind() kind}
 * ({@link #LEAF}, {@link #LOG} or {@link #ATTACHED}). Can be sent over the network and saved to storage.
 */
public final class TreeShape {
	/**
	 * Shared empty shape, with height, radius, minY and log count all 0.
	 */
	public static final TreeShape EMPTY = new TreeShape(List.of());

    public static final byte LEAF = 0;
    public static final byte LOG = 1;
    public static final byte ATTACHED = 2;

    public static final StreamCodec<FriendlyByteBuf, TreeShape> STREAM_CODEC = StreamCodec.of(
            (buf, shape) -> {
				// Wire format is the entry count, then per entry the state id, x, y and z as
				// VarInts and the kind as one byte. The decoder below reads them in exactly this
				// order.
				buf.writeVarInt(shape.entries.size());
				for (Entry e : shape.entries) {
					buf.writeVarInt(Block.getId(e.state()));
					buf.writeVarInt(e.x());
					buf.writeVarInt(e.y());
					buf.writeVarInt(e.z());
					buf.writeByte(e.kind());
				}
			},
            buf -> {
				int size = buf.readVarInt();
				// The count comes from the wire, so the initial capacity is capped at 16384 to
				// avoid preallocating from a huge prefix. The list still grows if more entries
				// follow.
				List<Entry> list = new ArrayList<>(Math.min(size, 16384));
				for (int i = 0; i < size; ++i) {
					BlockState state = Block.stateById(buf.readVarInt());
					int x = buf.readVarInt();
					int y = buf.readVarInt();
					int z = buf.readVarInt();
					byte kind = buf.readByte();
					list.add(new Entry(state, x, y, z, kind));
				}
				return new TreeShape(list);
			});

    public static final EntityDataSerializer<TreeShape> SERIALIZER = EntityDataSerializer.forValueType(STREAM_CODEC);

    /** One block of the tree. */
    public record Entry(BlockState state, int x, int y, int z, byte kind) {
        public boolean log() {
            return kind == LOG;
        }

        public boolean leaf() {
            return kind == LEAF;
        }
    }

    private final List<Entry> entries;
    private final int height;
    private final int radius;
    private final int logCount;
    /** Lowest y of any entry (0 when empty). */
    private final int minY;
    private List<BlockState> uniqueStates;

    /** Lazily-built result of {@link #occluderIndex()}, ordered like {@link #entries()}. */
    private int[] occluderIndex;

    public TreeShape(List<Entry> entries) {
        // Copied and wrapped unmodifiable so the derived fields computed below stay true for the
        // shape's lifetime.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        int h = 0;
        int r = 0;
        int logs = 0;
        for (Entry e : this.entries) {
            // Height starts at 0, so a shape whose entries all lie below y = 0 has height 0. For
            // example, entries at y 0..4 give height 5.
            h = Math.max(h, e.y() + 1);
            r = Math.max(r, Math.max(Math.abs(e.x()), Math.abs(e.z())));
            if (e.log()) {
                ++logs;
            }
        }
        this.height = h;
        // An empty stream yields 0 here, matching the documented empty case.
        this.minY = this.entries.stream().mapToInt(Entry::y).min().orElse(0);
        this.radius = r;
        this.logCount = logs;
    }

    public List<Entry> entries() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Highest entry y plus one (at least 0). */
    public int height() {
        return height;
    }

    /** Largest horizontal (Chebyshev) distance of any entry from x = 0, z = 0. */
    public int radius() {
        return radius;
    }

    /** The lowest y of any entry. */
    public int minY() {
        return minY;
    }

    /** Number of log entries. */
    public int logCount() {
        return logCount;
    }

    public int leafCount() {
        int n = 0;
        for (Entry e : entries) {
            if (e.leaf()) ++n;
        }
        return n;
    }

    /** A new shape with every entry at {@code y >= minY}. */
    public TreeShape withoutBelow(int minY) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) {
            if (e.y() >= minY) list.add(e);
        }
        return new TreeShape(list);
    }

    /** Unique states (by identity), in order of first appearance. */
    public List<BlockState> uniqueStates() {
        // Built on first call and then reused. The entries never change, so the cache never goes
        // stale.
        if (uniqueStates == null) {
            Map<BlockState, Boolean> seen = new IdentityHashMap<>();
            List<BlockState> list = new ArrayList<>();
            for (Entry e : entries) {
                if (seen.put(e.state(), Boolean.TRUE) == null) list.add(e.state());
            }
            uniqueStates = list;
        }
        return uniqueStates;
    }

    private static final int[][] DIRS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    /**
     * For each entry, the smallest index among the entries that enclose it, or -1 if it is not enclosed.
     * An entry is enclosed when all six face neighbours exist; unless it is a log surrounded only by logs,
     * all six entries two steps away must exist as well.
     */
    public int[] occluderIndex() {
        if (occluderIndex == null) {
            int n = entries.size();
            Long2IntOpenHashMap index = new Long2IntOpenHashMap(n * 2);
            // -1 marks a missing position, which is what the j < 0 checks below rely on.
            index.defaultReturnValue(-1);
            for (int i = 0; i < n; ++i) {
                Entry e = entries.get(i);
                // Entries sharing a position overwrite each other here, so the last one's index
                // wins.
                index.put(BlockPos.asLong(e.x(), e.y(), e.z()), i);
            }
            int[] result = new int[n];
            for (int i = 0; i < n; ++i) {
                Entry e = entries.get(i);
                int min = Integer.MAX_VALUE;
                boolean hidden = true;
                boolean allLogs = true;
                for (int[] d : DIRS) {
                    int j = index.get(BlockPos.asLong(e.x() + d[0], e.y() + d[1], e.z() + d[2]));
                    if (j < 0) {
                        hidden = false;
                        break;
                    }
                    if (!entries.get(j).log()) allLogs = false;
                    min = Math.min(min, j);
                }
                // A log whose six neighbours are all logs is enclosed by one layer. Anything else
                // needs the second layer too.
                if (hidden && (!e.log() || !allLogs)) {
                    // Second layer: every entry two steps out along each axis must exist too.
                    for (int[] d : DIRS) {
                        int j = index.get(BlockPos.asLong(e.x() + 2 * d[0], e.y() + 2 * d[1], e.z() + 2 * d[2]));
                        if (j < 0) {
                            hidden = false;
                            break;
                        }
                        min = Math.min(min, j);
                    }
                }
                // For example, neighbour indices 9, 3, 7, 12, 5 and 8 give 3.
                result[i] = hidden ? min : -1;
            }
            occluderIndex = result;
        }
        return occluderIndex;
    }

    /**
     * Stores the shape as {@code Palette}, the list of unique block states, and {@code Blocks}, a flat int array
     * of {@code [paletteIdx, x, y, z, kind]} per entry.
     */
    public void save(ValueOutput output) {
        List<BlockState> palette = uniqueStates();
        Map<BlockState, Integer> paletteIndex = new IdentityHashMap<>();
        for (int i = 0; i < palette.size(); ++i) paletteIndex.put(palette.get(i), i);
        // Five ints per entry: entry 2 occupies slots 10..14.
        int[] data = new int[entries.size() * 5];
        for (int i = 0; i < entries.size(); ++i) {
            Entry e = entries.get(i);
            // The palette is built from these same entries, so every state has an index here.
            data[i * 5] = paletteIndex.get(e.state());
            data[i * 5 + 1] = e.x();
            data[i * 5 + 2] = e.y();
            data[i * 5 + 3] = e.z();
            data[i * 5 + 4] = e.kind();
        }
        output.store("Palette", BlockState.CODEC.listOf(), palette);
        output.putIntArray("Blocks", data);
    }

    /** Loads a shape saved by {@link #save}, returning {@link #EMPTY} when absent. */
    public static TreeShape load(ValueInput input) {
        Optional<List<BlockState>> palette = input.read("Palette", BlockState.CODEC.listOf());
        Optional<int[]> data = input.getIntArray("Blocks");
        if (palette.isEmpty() || data.isEmpty()) return EMPTY;
        List<BlockState> states = palette.get();
        int[] d = data.get();
        List<Entry> list = new ArrayList<>(d.length / 5);
        // A trailing partial record is ignored: a 12-int array loads 2 entries and drops the last
        // 2 ints.
        for (int i = 0; i + 4 < d.length; i += 5) {
            int p = d[i];
            // Entries pointing outside the palette are skipped rather than failing the whole load.
            if (p < 0 || p >= states.size()) continue;
            list.add(new Entry(states.get(p), d[i + 1], d[i + 2], d[i + 3], (byte) d[i + 4]));
        }
        return new TreeShape(list);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode depend only on entries. The other fields are derived from them,
        // and the caches are not compared.
        return this == o || (o instanceof TreeShape other) && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
