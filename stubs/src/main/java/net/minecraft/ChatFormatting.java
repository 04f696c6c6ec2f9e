// Stand-in for Minecraft's ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only five of Minecraft's formatting codes.
     */
    GRAY, GREEN, RED, GOLD, BOLD
}
