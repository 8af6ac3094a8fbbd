package unnamed

/**
 * Binary retention stores the tag in class files, but reflection cannot read it at runtime.
 */
@ClassMarker
@BinaryMarker
@Retention(AnnotationRetention.BINARY)
annotation class ClassTag
