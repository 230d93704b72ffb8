/** Stand-in for the Plasmo Voice client's checked audio device exception. */
package su.plo.voice.api.client.audio.device;

public class DeviceException extends Exception {
}
