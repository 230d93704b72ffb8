/** Stand-in for the Plasmo Voice API's add-on metadata annotation. */
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {
    String id();

    String name() default "";

    String version() default "";

    String[] authors() default {};

    Dependency[] dependencies() default {};
}
