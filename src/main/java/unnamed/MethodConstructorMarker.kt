/*
 * Declares a marker for functions and constructors that reflection can read at run time.
 */
package unnamed

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class MethodConstructorMarker
