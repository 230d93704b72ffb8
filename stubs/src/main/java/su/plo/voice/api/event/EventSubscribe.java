/** Stand-in for the Plasmo Voice API's annotation marking event handler methods. */
package su.plo.voice.api.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    EventPriority priority() default EventPriority.NORMAL;

    boolean ignoreCancelled() default false;
}
