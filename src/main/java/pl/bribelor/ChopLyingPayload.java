/*
 * Defines a custom network payload: its codec writes the entity id, then the index, and reads them
 * back in that order into a new record, while type() returns the shared identifier.
 */
package pl.bribelor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Network payload carrying an entity id and an index, both as var-ints. */
public record ChopLyingPayload(int entityId, int index) implements CustomPacketPayload {

    public static final Type<ChopLyingPayload> TYPE = new Type<>(Bribelor.id("chop_lying"));

    /**
     * The order of the composed fields fixes the wire layout, so the sender and receiver must both
     * put entityId first and index second.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChopLyingPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ChopLyingPayload::entityId,
            ByteBufCodecs.VAR_INT, ChopLyingPayload::index,
            ChopLyingPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
