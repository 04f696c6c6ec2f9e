// Stand-in for Minecraft's ServerLevel: the tick loop (random ticks, entities) and a save-and-reload for the host.
package net.minecraft.server.level;

import com.mojang.serialization.Codec;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.*;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Counts only; Minecraft returns how many players the particles were sent to.
        particles += count;
        return count;
    }

    // One tick: game time, 3 random ticks per 16x16x16 section that ever held a block, every live entity;
    // removed entities leave the level.
    public void tick() {
        gameTime++;
        for (long s : List.copyOf(sections)) {
            BlockPos c = BlockPos.of(s);
            for (int i = 0; i < 3; i++) {
                BlockPos p = new BlockPos(c.getX() * 16 + random.nextInt(16), c.getY() * 16 + random.nextInt(16),
                        c.getZ() * 16 + random.nextInt(16));
                BlockState state = getBlockState(p);
                if (state.isRandomlyTicking()) state.randomTick(this, p, random);
            }
        }
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved()) {
                e.tickCount++;
                e.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // Saves every block entity, entity (players stay) and persistent chunk attachment through its codec and
    // replaces it with the copy loaded back, as a world reload would.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void reload() {
        blockEntities.replaceAll((k, be) -> {
            BlockEntity n = BlockEntity.loadStatic(be.getBlockPos(), be.getBlockState(), be.saveWithId(null), null);
            n.setLevel(this);
            return n;
        });
        for (Entity e : List.copyOf(entities.values())) {
            if (e instanceof Player) continue;
            Map<String, Object> tree = new LinkedHashMap<>();
            e.save(new ValueOutput(tree));
            entities.remove(e.getId());
            EntityType.create(new ValueInput(tree), this).ifPresent(this::addFreshEntity);
        }
        for (ChunkAccess c : chunks.values()) {
            c.attachments.replaceAll((t, v) -> {
                Codec codec = t.persistenceCodec();
                return codec == null ? null : codec.decode(codec.encode(v));
            });
        }
    }
}
