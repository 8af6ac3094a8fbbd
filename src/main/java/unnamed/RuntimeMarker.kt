/*
 * Declares a marker that reflection can read at run time; it sets no targets, so Kotlin's default
 * targets apply.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMarker
