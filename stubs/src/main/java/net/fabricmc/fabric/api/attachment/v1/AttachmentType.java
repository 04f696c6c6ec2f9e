// Stand-in for Fabric's AttachmentType.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

/**
 * A record of the id and codec only. Fabric's type also exposes its initializer.
 */
public record AttachmentType<A>(Identifier identifier, Codec<A> persistenceCodec) { }
