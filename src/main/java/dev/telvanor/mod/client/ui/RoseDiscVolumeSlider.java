/*
 * Slider that maps its 0..1 position to a disc volume from 0 to 200 percent, stored in
 * TelvaNorConfig.discVolume. It starts from the saved value, shows the percentage in its label and
 * writes and saves the config each time a value is applied.
 */
package dev.telvanor.mod.client.ui;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;

@Environment(EnvType.CLIENT)
final class RoseDiscVolumeSlider extends class_357 {
    private static final int MIN = 0;
    private static final int MAX = 200;

    RoseDiscVolumeSlider(int x, int y, int width, int height) {
        // The superclass gets empty text, so the label is filled in right after construction.
        super(x, y, width, height, class_2561.method_43473(), toSlider(TelvaNorConfig.INSTANCE.discVolume));
        this.method_25346();
    }

    @Override
    protected void method_25346() {
        this.method_25355(class_2561.method_43469("text.telvanor.menu.disc_volume", percent()));
    }

    @Override
    protected void method_25344() {
        // Saves the config each time a value is applied, not only when the screen closes.
        TelvaNorConfig.INSTANCE.discVolume = percent();
        TelvaNorConfig.INSTANCE.save();
    }

    private int percent() {
        // Rounds to a whole percent; e.g. a position of 0.375 gives 0 + round(0.375 * 200) = 75.
        return MIN + (int) Math.round(this.field_22753 * (MAX - MIN));
    }

    private static double toSlider(int percent) {
        // Out-of-range stored values are clamped first: 250 becomes 200 (position 1.0), and 50
        // maps to 0.25.
        int clamped = Math.max(MIN, Math.min(MAX, percent));
        return (clamped - MIN) / (double) (MAX - MIN);
    }
}
