/** Stand-in for the Plasmo Voice client's system clock: the JVM's wall-clock time. */
package su.plo.voice.api.client.time;

public final class SystemTimeSupplier implements TimeSupplier {
    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
