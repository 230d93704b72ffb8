/*
 * Presents a microphone to Plasmo that reports itself open and started at all times and yields
 * only zero samples. It uses the same 48 kHz, 16-bit mono format and 960-sample frame size as the
 * output device. Lifecycle calls and filter registration change nothing, and getFilters returns an
 * empty list.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.audio.device.DeviceType;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.audio.filter.AudioFilter;

/**
 * Input device stand-in that always reports open and started and reads
 * silence.
 */
@Environment(EnvType.CLIENT)
public final class RoseInputDeviceStub implements InputDevice {

    private static final AudioFormat FORMAT = new AudioFormat(48_000f, 16, 1, true, false);

    @Override
    public String getName() {
        return "TelvaNor Mic";
    }

    @Override
    public AudioFormat getFormat() {
        return FORMAT;
    }

    @Override
    public int getFrameSize() {
        // 48,000 / 50 gives 960 samples, one 20 ms frame.
        return 48_000 / 50;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.INPUT;
    }

    @Override
    public void reload() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void addFilter(AudioFilter filter, AudioFilter.Priority priority) {
    }

    @Override
    public void removeFilter(AudioFilter filter) {
    }

    @Override
    public Collection<AudioFilter> getFilters() {
        return List.of();
    }

    @Override
    public short[] processFilters(short[] data, Predicate<AudioFilter> predicate) {
        return data;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public int available() {
        // Reports no buffered samples, yet read still returns data of any requested size.
        return 0;
    }

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public short[] read(int size) {
        // A fresh zero-filled array of the requested length; a negative size throws
        // NegativeArraySizeException.
        return new short[size];
    }
}
