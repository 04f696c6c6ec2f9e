package pl.bribelor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Network payload: whether the sending player wants the mod's automation on. */
public record ToggleBribelorPayload(boolean enabled) implements CustomPacketPayload {

    /**
     * The id must match on both sides of the connection for the payload to be decoded.
     */
    public static final Type<ToggleBribelorPayload> TYPE = new Type<>(Bribelor.id("toggle"));

    /** One boolean on the wire. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleBribelorPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ToggleBribelorPayload::enabled,
            ToggleBribelorPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Always the shared TYPE, so the payload is matched to the id and codec declared above.
        return TYPE;
    }
}
