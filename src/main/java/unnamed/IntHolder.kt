package unnamed

/**
 * A mutable Int shared between a builder and the listeners it attaches.
 */
class IntHolder {
    /**
     * Starts at 0; sharing one holder lets listeners see changes made after they were attached.
     */
    var value = 0
}
