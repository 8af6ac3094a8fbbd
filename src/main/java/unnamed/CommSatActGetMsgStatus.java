package unnamed;

/**
 * Asks the terminal for the status of a message (AOMIP message status request); success = sent.
 */
public class CommSatActGetMsgStatus extends CommSatAction {
}
