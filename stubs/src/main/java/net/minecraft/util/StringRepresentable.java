// Stand-in for Minecraft's StringRepresentable; enums default to their lower-case name.
package net.minecraft.util;

import java.util.*;

public interface StringRepresentable {
    default String getSerializedName() { return ((Enum<?>) this).name().toLowerCase(Locale.ROOT); }
}
