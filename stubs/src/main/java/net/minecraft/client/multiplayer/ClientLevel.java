// Stand-in for Minecraft's ClientLevel: shows the server level's blocks, holds client copies of its block entities and entities.
package net.minecraft.client.multiplayer;

import java.util.*;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData.DataValue;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private static final AABB EVERYWHERE = new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7);
    private final ServerLevel server;
    public final List<TerrainParticle> terrainParticles = new ArrayList<>();

    /**
     * Reads the server level directly, while Minecraft's client level learns blocks and entities
     * only from network packets.
     */
    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, 1);
        this.server = server;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
    @Override
    public long getGameTime() { return server.getGameTime(); }
    public Collection<Entity> entitiesForRendering() { return entities.values(); }

    public void addBreakingBlockEffect(BlockPos pos, Direction side) {
        // Adds a single particle at a fixed point 0.6 blocks out from the centre toward the face,
        // while Minecraft picks a random point on that face.
        terrainParticles.add(new TerrainParticle(this, pos.getX() + 0.5 + side.getStepX() * 0.6, pos.getY() + 0.5 + side.getStepY() * 0.6,
                pos.getZ() + 0.5 + side.getStepZ() * 0.6, 0, 0, 0, getBlockState(pos), pos));
    }

    // Keeps a copy of each server block entity, loaded from what its update packet carries (sent again every tick),
    // and drops copies whose server block entity went. Then copies new server entities through their type's factory
    // (players excepted), carries over position, rotation and synced data through each serializer's codec, drops
    // copies whose server entity went, and ticks the copies.
    public void tick() {
        blockEntities.values().removeIf(ce -> server.getBlockEntity(ce.getBlockPos()) == null);
        for (BlockEntity se : server.blockEntities()) {
            BlockEntity ce = blockEntities.get(se.getBlockPos().asLong());
            if (ce == null || ce.getType() != se.getType()) {
                blockEntities.put(se.getBlockPos().asLong(), ce = se.getType().create(se.getBlockPos(), se.getBlockState()));
                ce.setLevel(this);
            }
            ce.setBlockState(se.getBlockState());
            if (se.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p) ce.loadWithComponents(new ValueInput(p.tag().tree));
        }
        for (Entity se : server.getEntitiesOfClass(Entity.class, EVERYWHERE)) {
            Entity ce = entities.get(se.getId());
            List<DataValue<?>> data = se.getEntityData().packDirty();
            if (ce == null) {
                if (se instanceof Player || (ce = se.getType().create(this)) == null) continue;
                ce.setId(se.getId());
                entities.put(se.getId(), ce);
                data = se.getEntityData().getNonDefaultValues();
            }
            ce.setPos(se.getX(), se.getY(), se.getZ());
            ce.setYRot(se.getYRot());
            ce.setXRot(se.getXRot());
            ce.setDeltaMovement(se.getDeltaMovement());
            if (data == null) continue;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            data.forEach(v -> v.write(buf));
            List<DataValue<?>> read = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) read.add(DataValue.read(buf, buf.readByte()));
            ce.getEntityData().assignValues(read);
        }
        entities.values().removeIf(e -> {
            if (server.getEntity(e.getId()) != null) return false;
            e.discard();
            return true;
        });
        // Unlike Minecraft, the previous position and rotation are not saved before the tick, and
        // passengers are not ticked through their vehicles.
        for (Entity e : List.copyOf(entities.values())) {
            e.tickCount++;
            e.tick();
        }
    }
}
