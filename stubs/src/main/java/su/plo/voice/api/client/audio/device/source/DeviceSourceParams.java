/** Stand-in for the Plasmo Voice client's device source parameters: a marker interface. */
package su.plo.voice.api.client.audio.device.source;

public interface DeviceSourceParams {
}
