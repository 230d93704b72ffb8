/*
 * Draws the local player's voice status icon on the HUD each frame by asking
 * RoseIconLogic.pickHudSelf for a texture and blitting it at a fixed spot. init must run once to
 * register the render method with HudRenderCallback.
 */
package dev.telvanor.mod.client.hud;

import dev.telvanor.mod.client.icons.RoseIconLogic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class RoseHudOverlay {
    private RoseHudOverlay() {
    }

    public static void init() {
        HudRenderCallback.EVENT.register(RoseHudOverlay::render);
    }

    private static void render(class_332 ctx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        class_2960 icon = RoseIconLogic.pickHudSelf(mc.field_1724.method_5667());
        // pickHudSelf returns null when showHud is off, and nothing is drawn then.
        if (icon == null) {
            return;
        }
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();
        // The 16-pixel icon is centred horizontally and placed 55 pixels above the bottom edge;
        // with sw 854 and sh 480 it lands at x 419, y 425.
        int x = sw / 2 - 8;
        int y = sh - 55;
        ctx.method_25290(class_10799.field_56883, icon, x, y, 0f, 0f, 16, 16, 16, 16);
    }
}
