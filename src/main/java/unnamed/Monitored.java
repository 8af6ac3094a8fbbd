package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime-retained marker allowed only on methods and constructors, so it can be read by
 * reflection.
 */
@AnnotatedMarker
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface Monitored {
} //end Interface Monitored
