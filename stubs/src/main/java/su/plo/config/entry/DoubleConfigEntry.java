/** Stand-in for the Plasmo config library's double entry: values are clamped to [min, max]. */
package su.plo.config.entry;

public class DoubleConfigEntry extends ConfigEntry<Double> {
    private final double min;
    private final double max;

    public DoubleConfigEntry(double defaultValue, double min, double max) {
        super(defaultValue);
        this.min = min;
        this.max = max;
    }

    /** Stores the value clamped to [min, max]. */
    @Override
    public void set(Double value) {
        super.set(Math.max(min, Math.min(max, value)));
    }
}
