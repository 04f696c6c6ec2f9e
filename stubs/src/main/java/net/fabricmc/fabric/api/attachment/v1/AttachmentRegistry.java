// Stand-in for Fabric's AttachmentRegistry.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.*;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    /**
     * Fabric records each created type under its identifier. This stub keeps no record of the
     * types it creates.
     */
    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> setup) {
        Builder<A> b = new Builder<>();
        setup.accept(b);
        return new AttachmentType<>(id, b.codec);
    }

    public static class Builder<A> {
        private Codec<A> codec;

        public Builder<A> persistent(Codec<A> codec) { this.codec = codec; return this; }
        // Not kept: nothing calls getAttachedOrCreate.
        public Builder<A> initializer(Supplier<A> initializer) { return this; }
    }
}
