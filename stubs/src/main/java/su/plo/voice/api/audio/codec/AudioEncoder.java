/** Stand-in for the Plasmo Voice API's audio encoder: only named as a type by TelvaNor. */
package su.plo.voice.api.audio.codec;

public interface AudioEncoder {
}
