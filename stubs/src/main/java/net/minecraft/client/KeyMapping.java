// Stand-in for Minecraft's KeyMapping: queued clicks and a held state.
package net.minecraft.client;

import java.util.*;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private int clicks;
    private boolean down;

    /**
     * The name and category are ignored here; Minecraft also indexes the mapping by its name.
     */
    public KeyMapping(String name, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    public boolean consumeClick() { return clicks > 0 && clicks-- > 0; }
    public boolean isDown() { return down; }
    // Pressing (not holding) also queues one click.
    public void setDown(boolean down) { if (down && !this.down) clicks++; this.down = down; }
    public static void click(int key) { ALL.stream().filter(k -> k.key == key).forEach(k -> k.clicks++); }

    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }
}
