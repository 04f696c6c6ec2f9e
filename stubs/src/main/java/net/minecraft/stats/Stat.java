// Stand-in for Minecraft's Stat.
package net.minecraft.stats;

public class Stat<T> {
    private final T value;

    Stat(T value) {
        this.value = value;
    }

    public T getValue() { return value; }
}
