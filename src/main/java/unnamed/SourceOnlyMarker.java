package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Dropped at compile time, so it can't be seen at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface SourceOnlyMarker {
} //end Interface SourceOnlyMarker
