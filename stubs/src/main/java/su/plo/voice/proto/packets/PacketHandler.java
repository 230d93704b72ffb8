/** Stand-in for the Plasmo Voice protocol's packet handler: a marker interface. */
package su.plo.voice.proto.packets;

public interface PacketHandler {
}
