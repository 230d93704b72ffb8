/*
 * Boots once to get the default config file. It then overwrites the file twice and reloads the
 * shared TelvaNorConfig.INSTANCE to check how each out-of-range, unknown or legacy value is read
 * back.
 */
package dev.telvanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 1: the launcher starts the mod, which writes its config with defaults and reads it back clamped. */
class StartTest {

    @Test
    void startWritesDefaultsThenReadsClampedValues() throws Exception {
        TestHost.boot();
        String written = TestHost.config();
        assertTrue(written.contains("\"voiceRadius\": 32"), written);
        assertTrue(written.contains("\"activationMode\": \"PTT\""), written);

        Path file = TestHost.dir.resolve("config/telvanor.json");
        // Read back: voiceRadius 99 becomes 32, discVolume 500 caps at 200, suppression 150 caps
        // at 100, and background 0 becomes 75. SHOUT falls back to PTT, and pttKey alone fills
        // pttBind.
        Files.writeString(file, "{\"voiceRadius\": 99, \"discVolume\": 500, \"noiseSuppressionStrength\": 150,"
                + " \"backgroundNoiseStrength\": 0, \"pttKey\": 86, \"activationMode\": \"SHOUT\", \"showHud\": false}");
        TelvaNorConfig cfg = TelvaNorConfig.INSTANCE;
        cfg.load();
        assertEquals(32, cfg.voiceRadius);
        assertEquals(200, cfg.discVolume);
        assertEquals(100, cfg.noiseSuppressionStrength);
        assertEquals(75, cfg.backgroundNoiseStrength);
        assertEquals(GLFW.GLFW_KEY_V, cfg.pttBind.code);
        assertEquals(TelvaNorConfig.ActivationMode.PTT, cfg.activationMode);
        assertEquals(false, cfg.showHud);

        // Here voiceRadius 0 also gives 32, -5 floors to 0, suppression 0 gives 65, and an
        // explicit pttBind wins over pttKey.
        Files.writeString(file, "{\"voiceRadius\": 0, \"discVolume\": -5, \"noiseSuppressionStrength\": 0,"
                + " \"pttBind\": {\"type\": \"MOUSE\", \"code\": 3}, \"pttKey\": 86}");
        cfg.load();
        assertEquals(32, cfg.voiceRadius);
        assertEquals(0, cfg.discVolume);
        assertEquals(65, cfg.noiseSuppressionStrength);
        assertTrue(cfg.pttBind.isMouse());
        assertEquals(3, cfg.pttBind.code);
    }
}
