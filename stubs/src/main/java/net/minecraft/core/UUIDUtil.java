// Stand-in for Minecraft's UUIDUtil.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.*;

public final class UUIDUtil {
    /**
     * Encodes the UUID as its string, where Minecraft's codec uses four ints.
     */
    public static final Codec<UUID> CODEC = new Codec<>(UUID::toString, o -> UUID.fromString((String) o));
}
