package unnamed

/**
 * Function-only marker annotation, documented and kept in class files.
 */
@TargetLimit
@InternalApi
@MustBeDocumented
@SourceMarker
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class MethodMarker2
