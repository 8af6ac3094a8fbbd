/*
 * Annotation with no members; with no retention given, reflection cannot see it at runtime.
 */
package unnamed;

public @interface MarkerAnnotation {
}
