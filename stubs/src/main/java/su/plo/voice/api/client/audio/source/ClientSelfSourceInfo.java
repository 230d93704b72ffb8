/** Stand-in for the Plasmo Voice client's self source info: only named as a type by TelvaNor. */
package su.plo.voice.api.client.audio.source;

public interface ClientSelfSourceInfo {
}
