/*
 * Keeps the log state the stump came from, saves it under "Log" and syncs it to clients through
 * update packets. Unlike the notched log's block entity it has no known flag: oak log is both the
 * starting value and the value used when loading fails.
 */
package pl.bribelor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Niesie rodzaj klocka (np. minecraft:dark_oak_log), z ktorego zostal pniak.
 */
public class StumpBlockEntity extends BlockEntity {

    private BlockState log = Blocks.OAK_LOG.defaultBlockState();

    public StumpBlockEntity(BlockPos pos, BlockState state) {
        super(Bribelor.STUMP_BLOCK_ENTITY, pos, state);
    }

    public BlockState getLog() {
        return log;
    }

    public void setLog(BlockState log) {
        this.log = log;
        // Marks the block entity for saving after the log changes.
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A missing or unreadable key resets the log to oak instead of keeping the current value.
        log = in.read("Log", BlockState.CODEC).orElse(Blocks.OAK_LOG.defaultBlockState());
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("Log", BlockState.CODEC, log);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends clients only the custom data, meaning the "Log" value from saveAdditional.
        return saveCustomOnly(registries);
    }
}
