package unnamed

/**
 * A documented marker annotation for classes, kept in class files.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
@TypeMarkerMeta
annotation class TypeTargetMarker
