/** Stand-in for the Plasmo Voice client's server info: only named as a type by TelvaNor. */
package su.plo.voice.api.client.connection;

public interface ServerInfo {
}
