/*
 * Slider that maps its 0..1 position to a voice radius of 4 to 32 blocks, stored in
 * TelvaNorConfig.voiceRadius. It starts from the saved value, shows the block count in its label
 * and writes and saves the config each time a value is applied.
 */
package dev.telvanor.mod.client.ui;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_357;

@Environment(EnvType.CLIENT)
final class RoseRadiusSlider extends class_357 {
    private static final int MIN = 4;
    private static final int MAX = 32;

    RoseRadiusSlider(int x, int y, int width, int height) {
        // The superclass gets empty text, so the label is filled in right after construction.
        super(x, y, width, height, class_2561.method_43473(), toSlider(TelvaNorConfig.INSTANCE.voiceRadius));
        this.method_25346();
    }

    @Override
    protected void method_25346() {
        this.method_25355(class_2561.method_43469("text.telvanor.menu.voice_radius", blocks()));
    }

    @Override
    protected void method_25344() {
        // Saves the config each time a value is applied, not only when the screen closes.
        TelvaNorConfig.INSTANCE.voiceRadius = blocks();
        TelvaNorConfig.INSTANCE.save();
    }

    private int blocks() {
        // The range spans 28 blocks above the minimum, so a position of 0.5 gives 4 + 14 = 18.
        return MIN + (int) Math.round(this.field_22753 * (MAX - MIN));
    }

    private static double toSlider(int blocks) {
        // Stored values outside 4..32 are clamped, so 2 maps to position 0.0 and 18 to 0.5.
        int clamped = Math.max(MIN, Math.min(MAX, blocks));
        return (clamped - MIN) / (double) (MAX - MIN);
    }
}
