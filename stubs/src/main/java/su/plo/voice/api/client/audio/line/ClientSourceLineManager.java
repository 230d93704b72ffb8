/** Stand-in for the Plasmo Voice client's source line manager: only named as a return type by TelvaNor. */
package su.plo.voice.api.client.audio.line;

public interface ClientSourceLineManager {
}
