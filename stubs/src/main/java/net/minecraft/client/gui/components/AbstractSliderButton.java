// Stand-in for Minecraft's AbstractSliderButton: value in 0..1; a click sets it from where it lands.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mx, double my) {
        double old = value;
        // The track spans the full width here, while Minecraft's slider leaves a 4-pixel margin at
        // each end.
        value = Mth.clamp((mx - getX()) / width, 0, 1);
        if (value != old) applyValue();
        updateMessage();
    }
}
