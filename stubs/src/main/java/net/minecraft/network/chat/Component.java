// Stand-in for Minecraft's Component.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String text;
    private final Object[] args; // null for a literal

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) { return new Component(key, args); }
    public static Component literal(String text) { return new Component(text, null); }
    public static Component empty() { return literal(""); }
    public Component copy() { return this; }
    // Styles are not modelled.
    public Component withStyle(ChatFormatting... formats) { return this; }

    public String getString() {
        if (args == null) return text;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.getOrDefault(text);
        try {
            // String.format accepts any Java format spec; Minecraft's translations only support
            // %s, %n$s and %%.
            return String.format(pattern, a);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
