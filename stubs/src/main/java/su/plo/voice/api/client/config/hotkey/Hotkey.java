/** Stand-in for the Plasmo Voice client's hotkey: only named as a return type by TelvaNor. */
package su.plo.voice.api.client.config.hotkey;

public interface Hotkey {
}
