package unnamed

import org.jetbrains.kotlin.types.FlexibleType
import org.jetbrains.kotlin.types.KotlinType
import org.jetbrains.kotlin.types.SimpleType

/**
 * Throws ClassCastException when the unwrapped type is not flexible; check isFlexibleType first.
 */
fun KotlinType.asFlexibleType() = this.unwrap() as FlexibleType

fun KotlinType.isFlexibleType(): Boolean = this.unwrap() is FlexibleType

/**
 * A non-flexible type is its own lower and upper bound.
 */
fun KotlinType.lowerBoundOrSelf(): SimpleType = when (val type = unwrap()) {
  is FlexibleType -> type.lowerBound
  is SimpleType -> type
}

fun KotlinType.upperBoundOrSelf(): SimpleType = when (val type = unwrap()) {
  is FlexibleType -> type.upperBound
  is SimpleType -> type
}
