/*
 * Declares a marker annotation kept at run time for reflection.
 */
package unnamed

@RuntimeMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeTag
