/** Stand-in for the Plasmo Voice API's encryption: only named as a type by TelvaNor. */
package su.plo.voice.api.encryption;

public interface Encryption {
}
