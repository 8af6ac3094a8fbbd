package unnamed;

/**
 * Runs terminal requests over SenderB's link.
 */
public class CommSatExecutor {

    private final SenderB sender;

    public CommSatExecutor(SenderB sender) {
        this.sender = sender;
    }

    /** Sends the request and waits for its answer, which fills the action. */
    public void execute(CommSatAction action, int channel) throws ActionException {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** Sends the request; with waitAnswer false the answer is not awaited here. */
    public void send(CommSatAction action, boolean waitAnswer, int channel) throws ActionException {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
