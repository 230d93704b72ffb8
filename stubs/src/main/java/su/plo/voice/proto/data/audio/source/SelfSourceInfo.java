/** Stand-in for the Plasmo Voice protocol's self source info: only named as a type by TelvaNor. */
package su.plo.voice.proto.data.audio.source;

public final class SelfSourceInfo {
}
