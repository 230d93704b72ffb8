/** Stand-in for the Plasmo Voice client's device factory manager: only named as a return type by TelvaNor. */
package su.plo.voice.api.client.audio.device;

public interface DeviceFactoryManager {
}
