// Stand-in for Minecraft's Screen: widgets, clicks, scrolling and what it draws.
package net.minecraft.client.gui.screens;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public void init(int width, int height) {
        minecraft = Minecraft.getInstance();
        font = new Font();
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() { }
    protected void rebuildWidgets() { widgets.clear(); init(); }
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    public List<AbstractWidget> children() { return widgets; }
    public void onClose() { minecraft.gui.setScreen(null); }
    /**
     * Always false here, while Minecraft's screen passes scrolling to the child under the mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    // A left click on the active, visible widget under the mouse.
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (AbstractWidget w : widgets) {
            if (w.active && w.visible && w.isMouseOver(mouseX, mouseY)) {
                w.onClick(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) { }

    // Background, visible widgets' messages, then the tooltip of the widget under the mouse.
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractBackground(g, mouseX, mouseY, partialTick);
        // Widgets appear only as their message text at their corner, and are not rendered as
        // Minecraft renders them.
        for (AbstractWidget w : widgets) if (w.visible) g.text(font, w.getMessage(), w.getX(), w.getY(), -1);
        for (AbstractWidget w : widgets) {
            if (w.visible && w.getTooltip() != null && w.isMouseOver(mouseX, mouseY)) g.text(font, w.getTooltip().message(), mouseX, mouseY, -1);
        }
    }
}
