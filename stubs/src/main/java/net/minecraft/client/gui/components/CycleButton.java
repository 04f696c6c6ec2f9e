// Stand-in for Minecraft's CycleButton: shows its value; a click moves to the next value and reports it.
package net.minecraft.client.gui.components;

import java.util.*;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Builder<T> spec;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component label, Builder<T> spec, OnValueChange<T> onChange) {
        super(x, y, w, h, label);
        this.spec = spec;
        this.onChange = onChange;
        index = spec.values.indexOf(spec.initial);
        updateMessage();
    }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(b -> b ? on : off, initial).withValues(true, false);
    }

    public static <T> Builder<T> builder(Function<T, Component> display, T initial) { return new Builder<>(display, initial); }
    public T getValue() { return spec.values.get(index); }

    @Override
    public void onClick(double mx, double my) {
        index = (index + 1) % spec.values.size();
        updateMessage();
        onChange.onValueChange(this, getValue());
    }

    private void updateMessage() { setMessage(spec.display.apply(getValue())); }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> display;
        private final T initial;
        private List<T> values;

        Builder(Function<T, Component> display, T initial) { this.display = display; this.initial = initial; }

        @SafeVarargs
        public final Builder<T> withValues(T... values) { this.values = List.of(values); return this; }
        /**
         * Does nothing here because this stub always shows only the value, while Minecraft
         * otherwise shows the label with the value.
         */
        public Builder<T> displayOnlyValue() { return this; }

        public CycleButton<T> create(int x, int y, int w, int h, Component label, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, w, h, label, this, onChange);
        }
    }
}
