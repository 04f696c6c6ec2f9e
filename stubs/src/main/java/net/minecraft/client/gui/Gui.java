// Stand-in for Minecraft's Gui: the open screen, sized to the window's GUI size.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(854, 480);
    }

    // What the open screen shows with the mouse at (mouseX, mouseY).
    public GuiGraphicsExtractor extract(int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, 1);
        return g;
    }
}
