package unnamed

/**
 * Answer of a confirmation dialog: accepted (Ok) or declined (Cancelar).
 */
interface ConfirmListener {
    /**
     * The dialog's Ok answer calls this and Cancelar calls onDecline.
     */
    fun onAccept()
    fun onDecline()
}
