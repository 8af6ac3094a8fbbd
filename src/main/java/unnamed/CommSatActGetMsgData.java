package unnamed;

/**
 * Asks the terminal for a message's data (AOMIP message request); its time is kept as the
 * device's last timestamp.
 */
public class CommSatActGetMsgData extends CommSatAction {
}
