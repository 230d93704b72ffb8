/** Stand-in for the Plasmo Voice API's add-on scope enum. */
package su.plo.voice.api.addon;

public enum AddonLoaderScope {
    ANY,
    CLIENT,
    SERVER
}
