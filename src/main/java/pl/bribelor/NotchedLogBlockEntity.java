/*
 * Stores the log state a notched log was cut from, saves it under the "Log" key and sends it to
 * clients in block-entity update packets. original starts as oak log. known stays false until
 * setOriginal is called or a load finds "Log", which lets callers tell the default apart from a
 * real value.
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
 * Niesie oryginalny stan klocka (np. minecraft:oak_log). known=false, dopoki
 * stan nie zostal ustawiony ani wczytany.
 */
public class NotchedLogBlockEntity extends BlockEntity {

    private BlockState original = Blocks.OAK_LOG.defaultBlockState();
    /**
     * saveAdditional always writes original, so after a save and reload known is true even if the
     * value was still the oak default.
     */
    private boolean known;

    public NotchedLogBlockEntity(BlockPos pos, BlockState state) {
        super(Bribelor.NOTCHED_LOG_BLOCK_ENTITY, pos, state);
    }

    public BlockState getOriginal() {
        return original;
    }

    public boolean isKnown() {
        return known;
    }

    public void setOriginal(BlockState original) {
        this.original = original;
        this.known = true;
        // setChanged marks the block entity as needing to be saved.
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // If the key is missing or cannot be decoded, both original and known stay as they were.
        in.read("Log", BlockState.CODEC).ifPresent(s -> {
            original = s;
            known = true;
        });
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.store("Log", BlockState.CODEC, original);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives only the custom data, meaning the "Log" value written by
        // saveAdditional.
        return saveCustomOnly(registries);
    }
}
