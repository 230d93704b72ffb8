/*
 * Draws a status icon over each player in the loaded world, picked per player UUID by
 * RoseIconLogic, once per frame after entities are rendered. Each icon is placed at the player's
 * interpolated position relative to the camera, turned to face the camera and drawn inside its own
 * matrix push/pop. When the volume indicator is enabled and a player's volume is not 100%, a
 * percentage label is drawn inside the same transform, so it shares the icon's position, facing
 * and scale. Nothing is drawn when icons are disabled in the config or no world or player is
 * loaded.
 */
package dev.telvanor.mod.client.render;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.icons.RoseIconLogic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Draws voice status icons above players' heads, with an optional volume label.
 */
@Environment(EnvType.CLIENT)
public final class RoseWorldIconRenderer {
    private RoseWorldIconRenderer() {}

    /**
     * Register once on the client; each extra call adds another listener and draws every icon
     * again.
     */
    public static void init() {
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            if (!TelvaNorConfig.INSTANCE.showIcons) {
                return;
            }
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null || mc.field_1724 == null) {
                return;
            }
            class_4587 matrices = context.matrices();
            class_4597 consumers = context.consumers();
            if (consumers == null) {
                return;
            }
            class_4184 camera = mc.field_1773.method_19418();
            // The partial-tick fraction lets positions be interpolated between ticks, so icons
            // follow moving players smoothly instead of stepping each tick.
            float tickDelta = mc.method_61966().method_60637(false);
            class_243 camPos = camera.method_71156();
            class_327 textRenderer = mc.field_1772;
            for (class_1657 p : mc.field_1687.method_18456()) {
                // Players for which method_5767 returns true get neither an icon nor a label.
                if (p == null || p.method_5767()) {
                    continue;
                }
                class_2960 icon = RoseIconLogic.pickWorld(p.method_5667());
                // A null icon means the player gets nothing this frame, including the volume
                // label.
                if (icon == null) {
                    continue;
                }
                class_243 pos = p.method_30950(tickDelta).method_1020(camPos);
                // The icon is placed 0.55 blocks above the player's height at the interpolated
                // position, so its height follows the player's current height value.
                double y = pos.field_1351 + p.method_17682() + 0.55;
                matrices.method_22903();
                matrices.method_22904(pos.field_1352, y, pos.field_1350);
                matrices.method_22907(camera.method_23767());
                matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
                // 16 local units at 0.03 make the icon about 0.48 blocks wide.
                float scale = 0.03f;
                matrices.method_22905(scale, scale, scale);
                class_4588 vc = consumers.method_73477(class_12249.method_75994(icon));
                class_4587.class_4665 e = matrices.method_23760();
                float half = 8.0f;
                int light = 15728880;
                int overlay = class_4608.field_21444;
                vc.method_56824(e, -half, -half, 0.0f)
                        .method_22913(0.0f, 0.0f).method_1336(255, 255, 255, 255)
                        .method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
                vc.method_56824(e, half, -half, 0.0f)
                        .method_22913(1.0f, 0.0f).method_1336(255, 255, 255, 255)
                        .method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
                vc.method_56824(e, half, half, 0.0f)
                        .method_22913(1.0f, 1.0f).method_1336(255, 255, 255, 255)
                        .method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
                vc.method_56824(e, -half, half, 0.0f)
                        .method_22913(0.0f, 1.0f).method_1336(255, 255, 255, 255)
                        .method_22922(overlay).method_60803(light).method_22914(0.0f, 1.0f, 0.0f);
                if (TelvaNorConfig.INSTANCE.showVolumeIndicator) {
                    int vol = PlayerVolumeManager.getVolumePercent(p.method_5667());
                    // Full volume (100%) shows no label, so a label appears only for changed or
                    // muted volumes.
                    if (vol != 100) {
                        String label = vol + "%";
                        int tw = textRenderer.method_1727(label);
                        Matrix4f textMatrix = matrices.method_23760().method_23761();
                        // Centred horizontally by starting at minus half the text width and placed
                        // 12 local units from the icon's centre; it uses the current matrix, the
                        // same light value and a translucent background colour.
                        textRenderer.method_27521(label, -tw / 2f, 12.0f, 0xFFFFFFFF,
                                false, textMatrix, consumers, class_327.class_6415.field_33994,
                                0x40000000, light);
                    }
                }
                // Pops the transform pushed for this player, after both the quad and the optional
                // label.
                matrices.method_22909();
            }
        });
    }
}
