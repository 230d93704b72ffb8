package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for Minecraft's screen (intermediary class_437): init with a size, children, and
 * input routing; plus helpers to use the screen as a player would (find a widget by its text,
 * press, cycle, set a slider, click, drag, release, type a key).
 */
public abstract class class_437 implements class_4068 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private class_364 dragging;
    private double lastX;
    private double lastY;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** Called when the screen is shown or resized: fresh children for this size. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        dragging = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<? extends class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_364 child : List.copyOf(children)) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(ctx, mouseX, mouseY, delta);
            }
        }
    }

    /** Escape (256) closes the screen. */
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(click, doubled)) {
                dragging = click.method_74245() == 0 ? child : null;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return dragging != null && click.method_74245() == 0 && dragging.method_25403(click, offsetX, offsetY);
    }

    public boolean method_25406(class_11909 click) {
        class_364 target = dragging;
        dragging = null;
        if (target != null) {
            return target.method_25406(click);
        }
        for (class_364 child : List.copyOf(children)) {
            if (child.isMouseOver(click.comp_4798(), click.comp_4799()) && child.method_25406(click)) {
                return true;
            }
        }
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    // ---- Using the screen as a player would ----

    /** The widget whose message is {@code text}, else the first whose message contains it. */
    public class_339 widget(String text) {
        List<class_339> widgets = children.stream().filter(c -> c instanceof class_339).map(c -> (class_339) c).toList();
        for (class_339 w : widgets) {
            if (w.method_25369().getString().equals(text)) {
                return w;
            }
        }
        for (class_339 w : widgets) {
            if (w.method_25369().getString().contains(text)) {
                return w;
            }
        }
        throw new IllegalArgumentException("No widget \"" + text + "\" on " + getClass().getSimpleName() + "; widgets: "
                + widgets.stream().map(w -> "\"" + w.method_25369().getString() + "\"").collect(Collectors.joining(", ")));
    }

    /** Left-clicks the middle of the widget and releases. */
    public void press(String text) {
        class_339 w = widget(text);
        double cx = w.getX() + w.getWidth() / 2.0;
        double cy = w.getY() + w.getHeight() / 2.0;
        click(cx, cy, 0);
        release(cx, cy, 0);
    }

    /** Presses a cycling button; returns its new value. */
    public Object cycle(String text) {
        if (!(widget(text) instanceof class_5676<?> button)) {
            throw new IllegalArgumentException("\"" + text + "\" is not a cycling button");
        }
        press(text);
        return button.getValue();
    }

    /** Moves a slider to {@code value} (0..1): applies it and updates its message. */
    public void setSlider(String text, double value) {
        if (!(widget(text) instanceof class_357 slider)) {
            throw new IllegalArgumentException("\"" + text + "\" is not a slider");
        }
        slider.setValue(value);
    }

    public boolean click(double x, double y, int button) {
        lastX = x;
        lastY = y;
        return method_25402(new class_11909(x, y, button), false);
    }

    public boolean drag(double x, double y, int button) {
        double dx = x - lastX;
        double dy = y - lastY;
        lastX = x;
        lastY = y;
        return method_25403(new class_11909(x, y, button), dx, dy);
    }

    public boolean release(double x, double y, int button) {
        return method_25406(new class_11909(x, y, button));
    }

    public boolean typeKey(int key) {
        return method_25404(new class_11908(key, 0, 0));
    }
}
