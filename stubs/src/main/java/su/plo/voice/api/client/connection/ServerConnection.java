/** Stand-in for the Plasmo Voice client's server connection: only named as a type by TelvaNor. */
package su.plo.voice.api.client.connection;

public interface ServerConnection {
}
