/** Stand-in for the Plasmo Voice API's add-on lifecycle interface. */
package su.plo.voice.api.addon;

public interface AddonInitializer {
    void onAddonInitialize();

    /** Called when the add-on is unloaded; does nothing unless overridden. */
    default void onAddonShutdown() {
    }
}
