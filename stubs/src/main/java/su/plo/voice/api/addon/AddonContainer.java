/** Stand-in for the Plasmo Voice API's loaded add-on container: only what TelvaNor implements. */
package su.plo.voice.api.addon;

import java.util.Collection;
import java.util.Optional;

public interface AddonContainer {
    String getId();

    String getName();

    AddonLoaderScope getScope();

    String getVersion();

    Collection<String> getAuthors();

    Collection<AddonDependency> getDependencies();

    Class<?> getMainClass();

    Optional<?> getInstance();
}
