/** Stand-in for the Plasmo Voice client's device direction enum. */
package su.plo.voice.api.client.audio.device;

public enum DeviceType {
    INPUT,
    OUTPUT
}
