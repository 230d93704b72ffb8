/*
 * Draws a flat textured square above each block the disc playback engine reports as an active
 * jukebox marker, once per frame after entities are rendered. Each marker is first mapped to a
 * real block position by resolveJukeboxPos, which checks the world's block states, and markers
 * that map to nothing are skipped. The icon is placed in camera-relative coordinates, turned to
 * face the camera and drawn inside its own matrix push/pop, so no transform leaks to the next
 * marker or to later rendering. Nothing is drawn when icons are disabled in the config, no world
 * or player is loaded, or there are no markers.
 */
package dev.telvanor.mod.client.render;

import dev.telvanor.compat.plasmo.client.DiscPlaybackEngine;
import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/**
 * Draws the jukebox icon above jukeboxes that are playing a disc.
 */
@Environment(EnvType.CLIENT)
public final class DiscJukeboxIconRenderer {
    /**
     * Texture bound for every marker's quad; the path is resolved under the "telvanor" namespace.
     */
    public static final class_2960 JUKEBOX_ACTIVE =
            class_2960.method_60655("telvanor", "textures/world/jukebox_active.png");

    private DiscJukeboxIconRenderer() {}

    /**
     * Must be called once on the client; each call registers another listener, which would draw
     * every icon again.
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
            List<DiscPlaybackEngine.DiscSourceState> markers = DiscPlaybackEngine.activeJukeboxMarkers();
            if (markers.isEmpty()) {
                return;
            }
            class_4587 matrices = context.matrices();
            class_4597 consumers = context.consumers();
            // Without a consumer provider there is nowhere to submit vertices, so the whole frame
            // is skipped rather than failing partway through the loop.
            if (consumers == null) {
                return;
            }
            class_4184 camera = mc.field_1773.method_19418();
            class_243 camPos = camera.method_71156();
            for (DiscPlaybackEngine.DiscSourceState marker : markers) {
                class_2338 jukeboxPos = resolveJukeboxPos(mc.field_1687, marker);
                if (jukeboxPos == null) {
                    continue;
                }
                // Centres the icon on the block's column and lifts it 1.5 blocks above the block's
                // base, then subtracts the camera position because the matrices are
                // camera-relative; e.g. a block at (10, 64, -3) seen from (12.3, 65, -1) gives
                // (-1.8, 0.5, -1.5).
                class_243 iconPos = new class_243(jukeboxPos.method_10263() + 0.5, jukeboxPos.method_10264() + 1.5,
                        jukeboxPos.method_10260() + 0.5)
                        .method_1020(camPos);
                // Every push here is matched by the pop at the end of the iteration; a skipped pop
                // would stack transforms across markers.
                matrices.method_22903();
                matrices.method_22904(iconPos.field_1352, iconPos.field_1351, iconPos.field_1350);
                // Rotating by the camera orientation keeps the quad facing the viewer, and the
                // extra 180-degree turn flips it so the texture is not drawn mirrored or upside
                // down.
                matrices.method_22907(camera.method_23767());
                matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
                // The quad spans 16 local units (-8 to 8), so at 0.028 it is about 0.45 blocks
                // wide.
                float scale = 0.028f;
                matrices.method_22905(scale, scale, scale);
                class_4588 vc = consumers.method_73477(class_12249.method_75994(JUKEBOX_ACTIVE));
                class_4587.class_4665 e = matrices.method_23760();
                float half = 8.0f;
                int light = 15728880;
                int overlay = class_4608.field_21444;
                // Four corners in order (-8,-8), (8,-8), (8,8), (-8,8) with texture coordinates
                // 0..1, full white colour and one fixed light value for all corners.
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
                matrices.method_22909();
            }
        });
    }

    /**
     * Returns the block position the icon should sit on, or null when no matching block is found
     * near the marker.
     */
    private static class_2338 resolveJukeboxPos(class_1937 world, DiscPlaybackEngine.DiscSourceState marker) {
        int bx = marker.blockX();
        int by = marker.blockY();
        int bz = marker.blockZ();
        // First tries the marker's own block coordinates and up to three blocks below them (four
        // checks), returning the highest match.
        for (int dy = 0; dy >= -3; dy--) {
            class_2338 pos = new class_2338(bx, by + dy, bz);
            if (world.method_8320(pos).method_27852(class_2246.field_10223)) {
                return pos;
            }
        }
        // Fallback: floors the marker's precise position rather than truncating it, so x = -0.5
        // becomes -1, not 0.
        int cx = (int) Math.floor(marker.x);
        int cy = (int) Math.floor(marker.y);
        int cz = (int) Math.floor(marker.z);
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a 5x5x5 cube (125 positions) around the floored point and keeps the match with the
        // smallest distance from method_40081; the strict less-than keeps the first one found on
        // ties.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 pos = new class_2338(cx + dx, cy + dy, cz + dz);
                    if (world.method_8320(pos).method_27852(class_2246.field_10223)) {
                        double dist = pos.method_40081(marker.x, marker.y, marker.z);
                        if (dist < bestDist) {
                            bestDist = dist;
                            best = pos;
                        }
                    }
                }
            }
        }
        return best;
    }
}
