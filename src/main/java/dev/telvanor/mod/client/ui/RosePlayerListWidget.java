/*
 * Scrollable list of the other players in the loaded world, one row each, sorted by display name.
 * Each row shows a head, the name, the current volume percentage, a mute toggle and a 0..200
 * volume track, all read from and written to PlayerVolumeManager by UUID. Rows draw from live
 * manager state on every frame, so changes made elsewhere show without rebuilding. Click, drag and
 * release handling recompute the same layout as rendering, so the geometry must change in all of
 * these places together.
 */
package dev.telvanor.mod.client.ui;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.icons.RoseIcons;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
final class RosePlayerListWidget extends class_4280<RosePlayerListWidget.PlayerRow> {
    /**
     * Row height in pixels; the row holds the 22 px head, the track just below it and the knob's
     * overhang.
     */
    private static final int ROW_H = 38;
    private final class_310 client;

    RosePlayerListWidget(class_310 client, int width, int height, int y) {
        super(client, width, height, y, ROW_H);
        this.client = client;
        refreshPlayers();
    }

    boolean isEmpty() {
        return this.method_25340() == 0;
    }

    /**
     * Rebuilds from scratch: existing rows are cleared first, so with no world or player loaded
     * the list is left empty.
     */
    void refreshPlayers() {
        this.method_25339();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        List<class_1657> players = new ArrayList<>(client.field_1687.method_18456());
        // Drops the local player by UUID so you cannot set your own volume.
        players.removeIf(p -> p.method_5667().equals(client.field_1724.method_5667()));
        players.sort(Comparator.comparing(p -> p.method_5477().getString()));
        for (class_1657 player : players) {
            this.method_25321(new PlayerRow(player.method_5667(), player.method_5477().getString()));
        }
    }

    /**
     * Uses the skin from the player list entry when the network handler knows the UUID, and
     * otherwise falls back to the default skin chosen from the UUID.
     */
    private static class_2960 resolveSkin(UUID uuid) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) {
            class_640 entry = mc.method_1562().method_2871(uuid);
            if (entry != null) {
                return entry.method_52810().comp_1626().comp_3627();
            }
        }
        return class_1068.method_4648(uuid).comp_1626().comp_3627();
    }

    @Override
    public @Nullable class_364 method_25399() {
        return super.method_25336();
    }

    @Environment(EnvType.CLIENT)
    final class PlayerRow extends class_4280.class_4281<PlayerRow> {
        private static final int HEAD = 22;
        private static final int MUTE_SIZE = 16;
        private static final int PAD = 4;

        private final UUID uuid;
        private final String name;
        private boolean draggingSlider;

        PlayerRow(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        @Override
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Layout for a row: head at the top-left pad, name starting 32 px right of the row
            // edge, mute button 20 px from the right edge, and the volume label ending 6 px left
            // of the button.
            int x = this.method_73380();
            int y = this.method_73382();
            int w = this.method_25368();
            class_2960 skin = resolveSkin(uuid);
            if (skin != null) {
                class_7532.method_44445(context, skin, x + PAD, y + PAD, HEAD, false, false, -1);
            }
            int nameX = x + PAD + HEAD + 6;
            context.method_25303(RosePlayerListWidget.this.client.field_1772, name, nameX, y + PAD, 0xFFFFFFFF);

            int vol = PlayerVolumeManager.getVolumePercent(uuid);
            String volLabel = vol + "%";
            int volW = RosePlayerListWidget.this.client.field_1772.method_1727(volLabel);
            context.method_25303(RosePlayerListWidget.this.client.field_1772, volLabel,
                    x + w - PAD - MUTE_SIZE - 6 - volW, y + PAD, 0xFFAAAAAA);

            int muteX = x + w - PAD - MUTE_SIZE;
            // Centres the 16 px button within the 22 px head height, i.e. 3 px below the row top.
            int muteY = y + (HEAD - MUTE_SIZE) / 2;
            boolean muteHover = mouseX >= muteX && mouseX < muteX + MUTE_SIZE
                    && mouseY >= muteY && mouseY < muteY + MUTE_SIZE;
            if (muteHover) {
                context.method_25294(muteX - 1, muteY - 1, muteX + MUTE_SIZE + 1, muteY + MUTE_SIZE + 1, 0x50FFFFFF);
            }
            class_2960 muteIcon = PlayerVolumeManager.isMuted(uuid)
                    ? RoseIcons.MUTED
                    : RoseIcons.INACTIVE;
            context.method_25290(class_10799.field_56883, muteIcon, muteX, muteY,
                    0.0f, 0.0f, MUTE_SIZE, MUTE_SIZE, MUTE_SIZE, MUTE_SIZE);

            // With a row width of 220, the track runs from x+32 to x+192 (160 px); the 40 px
            // minimum keeps narrow rows usable, even if the track then runs under the button.
            int sliderLeft = nameX;
            int sliderRight = muteX - 8;
            int sliderW = Math.max(40, sliderRight - sliderLeft);
            int trackY = y + HEAD;
            int trackH = 4;
            context.method_25294(sliderLeft, trackY, sliderLeft + sliderW, trackY + trackH, 0xFF2A2A32);
            double t = vol / 200.0;
            // Fill width is the volume as a fraction of 200; e.g. 100% on a 160 px track fills 80
            // px.
            int fillW = (int) Math.round(t * sliderW);
            if (fillW > 0) {
                context.method_25294(sliderLeft, trackY, sliderLeft + fillW, trackY + trackH, 0xFFE8A0B8);
            }
            // The 6 px knob is centred on the end of the fill and clamped so it stays inside the
            // track at 0% and 200%.
            int knobX = sliderLeft + fillW - 3;
            knobX = Math.max(sliderLeft, Math.min(sliderLeft + sliderW - 6, knobX));
            context.method_25294(knobX, trackY - 2, knobX + 6, trackY + trackH + 2, 0xFFFFFFFF);
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            int x = this.method_73380();
            int y = this.method_73382();
            int w = this.method_25368();
            double mouseX = click.comp_4798();
            double mouseY = click.comp_4799();

            int muteX = x + w - PAD - MUTE_SIZE;
            int muteY = y + (HEAD - MUTE_SIZE) / 2;
            // The mute button is tested first, so a click on it never moves the slider.
            if (mouseX >= muteX && mouseX < muteX + MUTE_SIZE && mouseY >= muteY && mouseY < muteY + MUTE_SIZE) {
                PlayerVolumeManager.toggleMute(uuid);
                return true;
            }

            int sliderLeft = x + PAD + HEAD + 6;
            int sliderRight = muteX - 8;
            int sliderW = Math.max(40, sliderRight - sliderLeft);
            int trackY = y + HEAD;
            // The vertical hit band (4 px above the track to 10 px below its top) is wider than
            // the 4 px track, so clicks near the knob still grab it.
            if (mouseX >= sliderLeft && mouseX <= sliderLeft + sliderW
                    && mouseY >= trackY - 4 && mouseY <= trackY + 10) {
                // Marks this row as dragging so later drag events keep updating it until the
                // button is released.
                draggingSlider = true;
                applySlider(mouseX, sliderLeft, sliderW);
                return true;
            }
            return false;
        }

        @Override
        public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
            if (!draggingSlider) {
                return false;
            }
            int sliderLeft = this.method_73380() + PAD + HEAD + 6;
            // Same right edge as rendering (muteX - 8), written out directly from the row's x and
            // width.
            int sliderRight = this.method_73380() + this.method_25368() - PAD - MUTE_SIZE - 8;
            int sliderW = Math.max(40, sliderRight - sliderLeft);
            applySlider(click.comp_4798(), sliderLeft, sliderW);
            return true;
        }

        @Override
        public boolean method_25406(class_11909 click) {
            if (draggingSlider) {
                draggingSlider = false;
                return true;
            }
            return false;
        }

        private void applySlider(double mouseX, int sliderLeft, int sliderW) {
            // Clamps positions outside the track to 0..1, then rounds to a whole percent; e.g. 40
            // px into a 160 px track gives 0.25, which is 50%.
            double t = (mouseX - sliderLeft) / sliderW;
            t = Math.max(0.0, Math.min(1.0, t));
            int vol = (int) Math.round(t * 200.0);
            PlayerVolumeManager.setVolumePercent(uuid, vol);
        }

        /**
         * Returns the player name as the row's text.
         */
        @Override
        public class_2561 method_37006() {
            return class_2561.method_43470(name);
        }
    }
}
