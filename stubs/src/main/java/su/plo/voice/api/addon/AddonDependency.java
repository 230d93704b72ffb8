/** Stand-in for the Plasmo Voice API's add-on dependency: an id and an optional flag. */
package su.plo.voice.api.addon;

public final class AddonDependency {
    private final String id;
    private final boolean optional;

    public AddonDependency(String id, boolean optional) {
        this.id = id;
        this.optional = optional;
    }

    public String getId() {
        return id;
    }

    public boolean isOptional() {
        return optional;
    }
}
