package net.minecraft;

/** Stand-in for Minecraft's slider (intermediary class_357): value 0..1 set by clicking or dragging along it. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** Sets the value as a player would: applies it when it changed, then updates the message. */
    public void setValue(double value) {
        double v = Math.max(0.0, Math.min(1.0, value));
        if (v != field_22753) {
            field_22753 = v;
            method_25344();
        }
        method_25346();
    }

    public double getValue() {
        return field_22753;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() != 0) {
            return false;
        }
        setValueFromMouse(click.comp_4798());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (x + 4)) / (width - 8));
    }

    @Override
    protected void drawInside(class_332 ctx) {
        int knob = x + (int) (field_22753 * (width - 8));
        ctx.method_25294(knob, y, knob + 8, y + height, 0xFFC0C0C0);
    }
}
