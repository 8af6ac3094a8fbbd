/*
 * Declares a documented marker for classes and functions that is kept in class files but hidden
 * from reflection.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class TypeMethodMarker
