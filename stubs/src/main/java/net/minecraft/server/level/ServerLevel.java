// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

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
        particles += count;
        return count;
    }

    // One tick: game time, then every live entity; removed entities leave the level.
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.isRemoved()) {
                e.tickCount++;
                e.tick();
            }
        }
        entities.values().removeIf(Entity::isRemoved);
    }
}
