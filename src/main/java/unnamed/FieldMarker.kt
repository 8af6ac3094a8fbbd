/*
 * Declares a documented field marker that the compiler drops, so no class file keeps it.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD)
annotation class FieldMarker
