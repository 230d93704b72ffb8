/** Stand-in for the Plasmo Voice API's add-on dependency annotation. */
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Dependency {
    String id();

    boolean optional() default false;
}
