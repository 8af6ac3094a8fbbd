package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation with no members that is kept only in source and dropped at compilation.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarker2 {}
