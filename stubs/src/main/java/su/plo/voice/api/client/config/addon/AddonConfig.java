/** Stand-in for the Plasmo Voice client's per-add-on config: no member is used by TelvaNor. */
package su.plo.voice.api.client.config.addon;

public interface AddonConfig {
}
