/** Stand-in for the Plasmo Voice client's HRTF-capable device interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

public interface HrtfAudioDevice extends AudioDevice {
    boolean isHrtfSupported();

    boolean isHrtfEnabled();

    void enableHrtf();

    void disableHrtf();
}
