// Stand-in for Blaze3D's InputConstants: the unbound key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    public record Key(int getValue) { }
}
