package dev.telvanor.mod.client.audio;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Capture devices as Java Sound mixers, named by {@link TelvaNorConfig#microphone}.
 */
@Environment(EnvType.CLIENT)
public final class MicDevices {
    private static final Line.Info CAPTURE = new Line.Info(TargetDataLine.class);

    private MicDevices() {
    }

    /** "DEFAULT" first, then every mixer that offers a capture line. */
    public static List<String> listMicrophones() {
        List<String> names = new ArrayList<>();
        names.add("DEFAULT");
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(info).isLineSupported(CAPTURE)) {
                names.add(info.getName());
            }
        }
        return names;
    }

    /**
     * Opens the configured device, or the system default for DEFAULT or a name not found.
     * Throws when no capture line can be had.
     */
    public static TargetDataLine openSelectedMic(AudioFormat format, int bufferBytes) throws LineUnavailableException {
        DataLine.Info lineInfo = new DataLine.Info(TargetDataLine.class, format);
        String wanted = TelvaNorConfig.INSTANCE.microphone;
        TargetDataLine line = null;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(wanted) && !"DEFAULT".equals(wanted)) {
                Mixer mixer = AudioSystem.getMixer(info);
                if (mixer.isLineSupported(lineInfo)) {
                    line = (TargetDataLine) mixer.getLine(lineInfo);
                }
                break;
            }
        }
        if (line == null) {
            line = AudioSystem.getTargetDataLine(format);
        }
        line.open(format, bufferBytes);
        return line;
    }
}
