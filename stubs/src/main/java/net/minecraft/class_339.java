package net.minecraft;

/** Stand-in for Minecraft's clickable widget (intermediary class_339): box, message, left-click handling. */
public abstract class class_339 implements class_364, class_4068 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the left button and the box are checked; the game also needs the widget active and
        // visible and plays the click sound.
        if (click.method_74245() != 0 || !isMouseOver(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        onClick(click.comp_4798(), click.comp_4799());
        return true;
    }

    protected abstract void onClick(double mouseX, double mouseY);

    /** Drawn between the widget's background and its message. */
    protected void drawInside(class_332 ctx) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(x, y, x + width, y + height, isMouseOver(mouseX, mouseY) ? 0xFF505060 : 0xFF303040);
        drawInside(ctx);
        ctx.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
