package unnamed

@BinaryMarker
@MemberMarker
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class FieldOrMethodMarker
