package unnamed

/**
 * A mutable reference shared between a builder and the listeners it attaches; set before reading.
 */
class ObjectHolder<T : Any> {
    /**
     * Reading before the first set throws UninitializedPropertyAccessException.
     */
    lateinit var value: T
}
