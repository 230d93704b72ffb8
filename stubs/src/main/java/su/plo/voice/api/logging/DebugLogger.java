/** Stand-in for the Plasmo Voice API's debug logger: wraps a McLogger with an on/off switch. */
package su.plo.voice.api.logging;

import su.plo.slib.api.logging.McLogger;

public final class DebugLogger {
    private final McLogger logger;
    private boolean enabled;

    public DebugLogger(McLogger logger) {
        this.logger = logger;
    }

    /** Switches debug logging on or off and returns this logger. */
    public DebugLogger enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
