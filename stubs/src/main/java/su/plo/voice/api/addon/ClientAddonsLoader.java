/** Stand-in for the Plasmo Voice API's client add-on loader: hands add-ons to the manager set on it. */
package su.plo.voice.api.addon;

public final class ClientAddonsLoader {
    public static final ClientAddonsLoader INSTANCE = new ClientAddonsLoader();

    private volatile AddonManager addonManager;

    private ClientAddonsLoader() {
    }

    public void setAddonManager(AddonManager addonManager) {
        this.addonManager = addonManager;
    }

    /** Loads the add-on through the manager; throws IllegalStateException when none is set. */
    public void load(Object addon) {
        AddonManager manager = addonManager;
        if (manager == null) {
            throw new IllegalStateException("No AddonManager set on ClientAddonsLoader");
        }
        manager.load(addon);
    }
}
