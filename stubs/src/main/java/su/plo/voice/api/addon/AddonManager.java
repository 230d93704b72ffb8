/** Stand-in for the Plasmo Voice API's add-on manager interface: only what TelvaNor implements. */
package su.plo.voice.api.addon;

import java.util.Optional;

public interface AddonManager {
    void load(Object addonObject);

    void unload(Object addonObject);

    boolean isLoaded(String id);

    Optional<AddonContainer> getAddon(String id);

    Optional<AddonContainer> getAddon(Object addonObject);
}
