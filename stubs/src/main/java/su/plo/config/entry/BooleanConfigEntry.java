/** Stand-in for the Plasmo config library's boolean entry. */
package su.plo.config.entry;

public class BooleanConfigEntry extends ConfigEntry<Boolean> {
    public BooleanConfigEntry(boolean defaultValue) {
        super(defaultValue);
    }
}
