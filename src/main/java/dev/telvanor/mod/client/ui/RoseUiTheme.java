/*
 * Shared ARGB colour constants and fill-only drawing helpers for the config screens. Each helper
 * paints rectangles in a fixed order, with later fills drawn over earlier ones, and draws no text.
 */
package dev.telvanor.mod.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * TelvaNor brand palette for config screens.
 */
@Environment(EnvType.CLIENT)
public final class RoseUiTheme {
    /** vignette / screen dim (ARGB) */
    public static final int BLUR_OVERLAY = 0xCC040408;
    /**
     * All colours are packed ARGB; the top byte is alpha, so the values below 0xFF.. are partly
     * transparent.
     */
    public static final int PANEL_FILL = 0xF00E0E14;
    public static final int PANEL_BORDER = 0xFF2A2A38;
    public static final int PANEL_BORDER_DIM = 0xFF1A1A24;
    public static final int TAB_ACTIVE = 0xFF1E1E2A;
    public static final int TAB_IDLE = 0x9014141C;
    public static final int CONTENT_FILL = 0xD008080E;
    public static final int ACCENT = 0xFFE07A9A;
    public static final int ACCENT_DIM = 0xFF8A4A62;
    public static final int ACCENT_GLOW = 0x33E07A9A;
    public static final int TITLE = 0xFFF2F2F8;
    public static final int SECTION = 0xFFD8D8E4;
    public static final int SUBTITLE = 0xFF9090A4;
    public static final int MUTED = 0xFF606070;
    public static final int STATUS_OK = 0xFF5CE0A0;
    public static final int STATUS_WARN = 0xFFE8C060;
    public static final int STATUS_ERR = 0xFFE06070;

    private RoseUiTheme() {}

    /**
     * Draws the 1 px border first as a slightly larger rectangle, then covers its inside with the
     * fill, leaving only a frame visible; the accent bar and dim bottom line then paint over the
     * fill's top two rows and bottom row.
     */
    public static void drawPanel(class_332 ctx, int x, int y, int w, int h) {
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, PANEL_BORDER);
        ctx.method_25294(x, y, x + w, y + h, PANEL_FILL);
        drawAccentBar(ctx, x, y, w);
        ctx.method_25294(x, y + h - 1, x + w, y + h, PANEL_BORDER_DIM);
    }

    /**
     * A two-row bar: the dim accent on the top row, the full accent on the row below.
     */
    public static void drawAccentBar(class_332 ctx, int x, int y, int w) {
        ctx.method_25294(x, y, x + w, y + 1, ACCENT_DIM);
        ctx.method_25294(x, y + 1, x + w, y + 2, ACCENT);
    }

    /**
     * Active tabs get a 2 px accent underline; idle tabs get a 1 px dim line.
     */
    public static void drawTabBg(class_332 ctx, int x, int y, int w, int h, boolean active) {
        ctx.method_25294(x, y, x + w, y + h, active ? TAB_ACTIVE : TAB_IDLE);
        if (active) {
            ctx.method_25294(x, y + h - 2, x + w, y + h, ACCENT);
        } else {
            ctx.method_25294(x, y + h - 1, x + w, y + h, PANEL_BORDER_DIM);
        }
    }

    /**
     * The content area gets a 1 px dim line along its top edge.
     */
    public static void drawContentBg(class_332 ctx, int x, int y, int w, int h) {
        ctx.method_25294(x, y, x + w, y + h, CONTENT_FILL);
        ctx.method_25294(x, y, x + w, y + 1, PANEL_BORDER_DIM);
    }

    /**
     * Only the pill background is drawn; the caller draws the text. The pill is the text width
     * plus 8 px on each side, centred on centerX, so a 40 px text gives a 56 px pill starting 28
     * px left of centre.
     */
    public static void drawStatusPill(class_332 ctx, int centerX, int y, int color, int textWidth) {
        int pad = 8;
        int pillW = textWidth + pad * 2;
        int left = centerX - pillW / 2;
        int top = y - 1;
        // Border first, 1 px larger on every side, then the 11 px-tall body, then a 1 px stripe in
        // the status colour along the top.
        ctx.method_25294(left - 1, top - 1, left + pillW + 1, top + 12, PANEL_BORDER_DIM);
        ctx.method_25294(left, top, left + pillW, top + 11, 0xCC12121A);
        ctx.method_25294(left, top, left + pillW, top + 1, color);
    }
}
