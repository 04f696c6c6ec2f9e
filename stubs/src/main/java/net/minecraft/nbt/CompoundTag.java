// Stand-in for Minecraft's CompoundTag.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag {
    public final Map<String, Object> tree = new LinkedHashMap<>();
}
