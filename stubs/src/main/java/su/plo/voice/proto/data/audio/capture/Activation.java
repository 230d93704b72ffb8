/** Stand-in for the Plasmo Voice protocol's activation data: only named as a type by TelvaNor. */
package su.plo.voice.proto.data.audio.capture;

public final class Activation {
}
