/** Stand-in for the Plasmo Voice client's audio device base interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

import java.util.Collection;
import java.util.function.Predicate;

import javax.sound.sampled.AudioFormat;

import su.plo.voice.api.client.audio.filter.AudioFilter;

public interface AudioDevice {
    String getName();

    AudioFormat getFormat();

    int getFrameSize();

    DeviceType getType();

    void reload() throws DeviceException;

    void close();

    boolean isOpen();

    void addFilter(AudioFilter filter, AudioFilter.Priority priority);

    void removeFilter(AudioFilter filter);

    Collection<AudioFilter> getFilters();

    short[] processFilters(short[] data, Predicate<AudioFilter> predicate);
}
