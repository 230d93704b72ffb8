/** Stand-in for the Plasmo Voice client's input device interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

public interface InputDevice extends AudioDevice {
    void start();

    void stop();

    int available();

    boolean isStarted();

    short[] read(int size);
}
