// Stand-in for Minecraft's ContextKey.
package net.minecraft.util.context;

public record ContextKey<T>(String name) { }
