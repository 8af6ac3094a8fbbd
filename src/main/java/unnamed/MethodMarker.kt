/*
 * Declares a documented function marker that is kept in class files but hidden from reflection.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class MethodMarker
