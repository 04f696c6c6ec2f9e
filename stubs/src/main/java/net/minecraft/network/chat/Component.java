// Stand-in for Minecraft's Component.
package net.minecraft.network.chat;

import java.util.*;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    public final List<ChatFormatting> style = new ArrayList<>();
    private final String text;
    private final Object[] args;
    private final boolean literal;

    private Component(String text, Object[] args, boolean literal) {
        this.text = text;
        this.args = args;
        this.literal = literal;
    }

    public static Component translatable(String key, Object... args) { return new Component(key, args, false); }
    public static Component literal(String text) { return new Component(text, new Object[0], true); }
    public static Component empty() { return literal(""); }
    public Component copy() { Component c = new Component(text, args, literal); c.style.addAll(style); return c; }
    public Component withStyle(ChatFormatting... formats) { style.addAll(List.of(formats)); return this; }

    public String getString() {
        if (literal) return text;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.getOrDefault(text);
        try {
            return String.format(pattern, a);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
