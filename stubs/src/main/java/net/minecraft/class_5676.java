/*
 * Cycles forward through a copy of the built values, wrapping after the last, and relabels on each
 * click.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's cycling button (intermediary class_5676): a click moves to the next
 * value and calls the callback; the message is the value's text, after {@code label: } when the
 * label is not empty.
 */
public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> toText;
    private final class_2561 label;
    private final UpdateCallback<T> callback;
    private int index;

    private class_5676(int x, int y, int w, int h, class_2561 label, List<T> values, T initial,
            Function<T, class_2561> toText, UpdateCallback<T> callback) {
        super(x, y, w, h, label);
        this.values = values;
        this.toText = toText;
        this.label = label;
        this.callback = callback;
        this.index = values.indexOf(initial);
        showValue(initial);
    }

    public static <T> Builder<T> method_32606(Function<T, class_2561> toText, T initial) {
        return new Builder<>(toText, initial);
    }

    /**
     * Gives null when the initial value is missing from the values; Minecraft's button still
     * returns it.
     */
    public T getValue() {
        return index < 0 ? null : values.get(index);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        if (values.isEmpty()) {
            return;
        }
        // Only steps forward; Minecraft steps back on shift-click.
        index = (index + 1) % values.size();
        T value = values.get(index);
        showValue(value);
        callback.onValueChange(this, value);
    }

    private void showValue(T value) {
        class_2561 text = toText.apply(value);
        method_25355(label.getString().isEmpty() ? text
                : class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(": ")).method_10852(text));
    }

    @FunctionalInterface
    public interface UpdateCallback<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, class_2561> toText;
        private final T initial;
        private final List<T> values = new ArrayList<>();

        private Builder(Function<T, class_2561> toText, T initial) {
            this.toText = toText;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> method_32624(T... choices) {
            return method_32620(List.of(choices));
        }

        public Builder<T> method_32620(Collection<T> choices) {
            values.clear();
            values.addAll(choices);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 label, UpdateCallback<T> callback) {
            return new class_5676<>(x, y, w, h, label, List.copyOf(values), initial, toText, callback);
        }
    }
}
