package unnamed

/**
 * Documented marker annotation without target restrictions, kept in class files.
 */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@GeneralMarkerMeta
@MarkerMeta
annotation class DocumentedMarker
