package unnamed

/**
 * Marker annotation with binary retention, kept in class files only.
 */
@InternalApi
@Retention(AnnotationRetention.BINARY)
@B40
annotation class ProcessingMarker
