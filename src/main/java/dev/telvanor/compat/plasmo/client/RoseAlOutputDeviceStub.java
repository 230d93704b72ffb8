/*
 * Gives Plasmo's voice engine an OpenAL-style output device that keeps a map of RoseAlSourceStub
 * objects keyed by pointer and renders no sound itself. Sources enter the map through
 * createSource, keyed by System.nanoTime, or through sourceForPlayer, keyed by a value derived
 * from a UUID. Each source's write calls back into onWrite, which converts the samples to bytes
 * and fires an AlSourceWriteEvent. Closing a source reaches onSourceClosed, which drops it from
 * the map and fires AlSourceClosedEvent. Every event goes through the event bus of
 * RosePlasmoClientImpl.get() and is skipped while that returns null.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.audio.device.AlContextOutputDevice;
import su.plo.voice.api.client.audio.device.DeviceException;
import su.plo.voice.api.client.audio.device.DeviceType;
import su.plo.voice.api.client.audio.device.HrtfAudioDevice;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.device.source.DeviceSourceParams;
import su.plo.voice.api.client.audio.filter.AudioFilter;
import su.plo.voice.api.client.event.audio.device.DeviceOpenEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceClosedEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceWriteEvent;

/**
 * OpenAL output device stand-in exposed to Plasmo's voice engine. The stub
 * keeps a per-source {@link RoseAlSourceStub} map but never produces audio;
 * written samples are only forwarded as events.
 */
@Environment(EnvType.CLIENT)
public final class RoseAlOutputDeviceStub implements AlContextOutputDevice, HrtfAudioDevice {

    /**
     * 48 kHz, 16-bit, mono, signed, little-endian PCM, the same format that RoseInputDeviceStub
     * reports.
     */
    private static final AudioFormat FORMAT = new AudioFormat(48_000f, 16, 1, true, false);
    private static final RoseEmptySourceParams SOURCE_PARAMS = new RoseEmptySourceParams();

    /**
     * ConcurrentHashMap tolerates the removals that onSourceClosed makes while close and
     * closeSourcesAsync are iterating the values.
     */
    private final Map<Long, RoseAlSourceStub> sources = new ConcurrentHashMap<>();
    /**
     * Holds filters in the order they were added; getFilters hands out this list itself, not a
     * copy.
     */
    private final List<AudioFilter> filters = new ArrayList<>();
    /**
     * Starts true, so the device counts as open without any reload; close clears it and reload
     * sets it again.
     */
    private boolean open = true;

    /**
     * Fires DeviceOpenEvent for this device, and does nothing when RosePlasmoClientImpl.get()
     * returns null.
     */
    void notifyOpened() {
        RosePlasmoClientImpl client = RosePlasmoClientImpl.get();
        if (client == null) return;
        client.getEventBus().fire(new DeviceOpenEvent(this));
    }

    @Override
    public String getName() {
        return "TelvaNor OpenAL";
    }

    @Override
    public AudioFormat getFormat() {
        return FORMAT;
    }

    @Override
    public int getFrameSize() {
        // Samples per 20 ms frame: 48,000 / 50 = 960.
        return 48_000 / 50;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.OUTPUT;
    }

    @Override
    public void reload() throws DeviceException {
        // Closing first releases every existing source, so the open event always fires with an
        // empty source map.
        close();
        open = true;
        notifyOpened();
    }

    @Override
    public void close() {
        open = false;
        // Each closeAsync runs markClosed, which calls onSourceClosed and removes that entry; the
        // clear that follows drops anything still left.
        sources.values().forEach(RoseAlSourceStub::closeAsync);
        sources.clear();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void addFilter(AudioFilter filter, AudioFilter.Priority priority) {
        filters.add(filter);
    }

    @Override
    public void removeFilter(AudioFilter filter) {
        filters.remove(filter);
    }

    @Override
    public Collection<AudioFilter> getFilters() {
        // Returns the live list, so callers see later adds and removes.
        return filters;
    }

    @Override
    public short[] processFilters(short[] data, Predicate<AudioFilter> predicate) {
        // The samples come back unchanged; neither the registered filters nor the predicate are
        // consulted.
        return data;
    }

    @Override
    public long getDevicePointer() {
        // Fixed values, 1 for the device and 2 for the context, with no native device or context
        // allocated behind them.
        return 1L;
    }

    @Override
    public long getContextPointer() {
        return 2L;
    }

    @Override
    public CompletableFuture<Void> runInContextAsync(Runnable runnable) {
        // Runs the task on the calling thread before returning, so the future is already complete
        // and any exception from the task reaches the caller directly.
        runnable.run();
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public AlSource createSource(boolean stereo, DeviceSourceParams params) throws DeviceException {
        // The current nanoTime serves as both map key and source pointer; the stereo flag and
        // params are not read.
        long pointer = System.nanoTime();
        RoseAlSourceStub source = new RoseAlSourceStub(this, pointer);
        sources.put(pointer, source);
        return source;
    }

    @Override
    public CompletableFuture<Void> closeSourcesAsync() {
        sources.values().forEach(RoseAlSourceStub::closeAsync);
        sources.clear();
        return CompletableFuture.completedFuture(null);
    }

    RoseAlSourceStub sourceForPlayer(UUID sourceId) {
        // The pointer is the UUID's two halves XORed together, so repeated calls for one UUID
        // return the same source object until it is closed and removed.
        long pointer = RoseAlSourceStub.pointerFor(sourceId);
        return sources.computeIfAbsent(pointer, key -> new RoseAlSourceStub(this, key));
    }

    void onWrite(RoseAlSourceStub source, short[] shorts) {
        RosePlasmoClientImpl client = RosePlasmoClientImpl.get();
        if (client == null) return;
        client.getEventBus().fire(new AlSourceWriteEvent(source, PlasmoCompatBridge.shortsToBytes(shorts)));
    }

    void onSourceClosed(RoseAlSourceStub source) {
        // The entry is removed before the null check, so the map is cleaned up even when no client
        // is there to receive the event.
        sources.remove(source.getPointer());
        RosePlasmoClientImpl client = RosePlasmoClientImpl.get();
        if (client == null) return;
        client.getEventBus().fire(new AlSourceClosedEvent(source));
    }

    @Override
    public boolean isHrtfSupported() {
        return false;
    }

    @Override
    public boolean isHrtfEnabled() {
        return false;
    }

    @Override
    public void enableHrtf() {
    }

    @Override
    public void disableHrtf() {
    }
}
