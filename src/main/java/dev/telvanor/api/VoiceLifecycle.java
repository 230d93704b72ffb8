/*
 * Holds a single connection listener; each onConnected call replaces it, and fireConnected runs it
 * on the calling thread if one is set.
 */
package dev.telvanor.api;

public final class VoiceLifecycle {
    private static volatile Runnable onConnected;

    private VoiceLifecycle() {
    }

    public static void onConnected(Runnable listener) {
        onConnected = listener;
    }

    public static void fireConnected() {
        Runnable l = onConnected;
        if (l != null) l.run();
    }
}
