package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's single-selection list (intermediary class_4280) and its entry
 * (class_4281): rows laid out top to bottom without scrolling; clicks go to the row under the
 * mouse, drags and releases to the row being dragged.
 */
public class class_4280<E extends class_4280.class_4281<E>> implements class_364, class_4068 {
    private final List<E> entries = new ArrayList<>();
    private final int itemHeight;
    private int x;
    private int y;
    private int width;
    private int height;
    private E focused;
    private E dragging;

    public class_4280(class_310 client, int width, int height, int y, int itemHeight) {
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    public int method_25340() {
        return entries.size();
    }

    public List<E> entries() {
        return List.copyOf(entries);
    }

    protected void method_25339() {
        entries.clear();
        focused = null;
        dragging = null;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        layout();
        return entries.size() - 1;
    }

    public E method_25336() {
        return focused;
    }

    public class_364 method_25399() {
        return focused;
    }

    public void method_73369(int width, int height, int x, int y) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        layout();
    }

    private void layout() {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).place(x, y + i * itemHeight, width, itemHeight);
        }
    }

    private E entryAt(double mx, double my) {
        for (E e : entries) {
            // Rows past the bottom edge cannot be clicked, since nothing scrolls them into view as
            // the game would.
            if (e.isMouseOver(mx, my) && my < y + height) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        E row = entryAt(click.comp_4798(), click.comp_4799());
        if (row == null) {
            return false;
        }
        focused = row;
        if (row.method_25402(click, doubled)) {
            dragging = row;
        }
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return dragging != null && dragging.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        E row = dragging != null ? dragging : entryAt(click.comp_4798(), click.comp_4799());
        dragging = null;
        return row != null && row.method_25406(click);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (E e : entries) {
            // Rows not wholly above the list's bottom edge are skipped rather than scrolled and
            // clipped as in the game, and no background or selection highlight is drawn.
            if (e.method_73382() + itemHeight <= y + height) {
                e.method_25343(ctx, mouseX, mouseY, e.isMouseOver(mouseX, mouseY), delta);
            }
        }
    }

    /** One row of the list. */
    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        private int x;
        private int y;
        private int width;
        private int height;

        void place(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int method_73380() {
            return x;
        }

        public int method_73382() {
            return y;
        }

        public int method_25368() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public boolean isMouseOver(double mx, double my) {
            return mx >= x && my >= y && mx < x + width && my < y + height;
        }

        public abstract void method_25343(class_332 ctx, int mouseX, int mouseY, boolean hovered, float tickDelta);

        public abstract class_2561 method_37006();
    }
}
