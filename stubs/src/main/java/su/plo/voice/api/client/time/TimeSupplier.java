/** Stand-in for the Plasmo Voice client's clock interface. */
package su.plo.voice.api.client.time;

public interface TimeSupplier {
    /** The current time in milliseconds. */
    long getCurrentTimeMillis();
}
