// Stand-in for Minecraft's GuiGraphicsExtractor: records filled boxes {x0, y0, x1, y1, argb} and texts.
package net.minecraft.client.gui;

import java.util.*;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's extractor, nothing is drawn here: fill only records the box, and text keeps
 * only the string, dropping font, position and colour.
 */
public class GuiGraphicsExtractor {
    public final List<int[]> fills = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(new int[]{x0, y0, x1, y1, color}); }
    public void text(Font font, String text, int x, int y, int color) { texts.add(text); }
    public void text(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
    public void centeredText(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
}
