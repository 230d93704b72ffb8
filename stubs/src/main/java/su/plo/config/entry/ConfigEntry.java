/** Stand-in for the Plasmo config library's entry: holds a value with its default. */
package su.plo.config.entry;

public class ConfigEntry<T> {
    private final T defaultValue;
    private T value;

    public ConfigEntry(T defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T getDefault() {
        return defaultValue;
    }
}
