/** Stand-in for the Plasmo Voice API's codec manager: only named as a return type by TelvaNor. */
package su.plo.voice.api.audio.codec;

public interface CodecManager {
}
