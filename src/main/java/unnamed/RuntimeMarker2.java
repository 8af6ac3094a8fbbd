package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@CustomMarker
@Documented
@Retention(RetentionPolicy.RUNTIME)
@RetentionMarker
public @interface RuntimeMarker2 {
}
