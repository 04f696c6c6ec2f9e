// Stand-in for Minecraft's ChunkAccess.
package net.minecraft.world.level.chunk;

import java.util.*;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

@SuppressWarnings("unchecked")
public class ChunkAccess {
    public final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }
    public <A> A setAttached(AttachmentType<A> type, A value) { return (A) attachments.put(type, value); }
    public <A> A removeAttached(AttachmentType<A> type) { return (A) attachments.remove(type); }
}
