/** Stand-in for Plasmo's slib logger interface: only what TelvaNor implements. */
package su.plo.slib.api.logging;

public interface McLogger {
    String getName();

    void trace(String message, Object... args);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
