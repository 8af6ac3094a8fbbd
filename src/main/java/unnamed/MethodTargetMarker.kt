package unnamed

/**
 * A marker annotation for functions and constructors, kept in class files.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@MarkerMeta
annotation class MethodTargetMarker
