/** Stand-in for the Plasmo Voice API's encryption manager: only named as a return type by TelvaNor. */
package su.plo.voice.api.encryption;

public interface EncryptionManager {
}
