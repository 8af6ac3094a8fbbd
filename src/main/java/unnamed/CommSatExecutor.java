package unnamed;

import br.com.dormevex.jatprotocols.aomip.AomipMessageRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageResponse;

/**
 * Runs terminal requests over SatelliteSender's link. A status request (AOMIP message status) is
 * successful when the terminal reports the message sent; a data request (AOMIP message request)
 * is answered with the message, whose send time becomes the device's last timestamp.
 */
public class CommSatExecutor {

    private final SatelliteSender sender;

    public CommSatExecutor(SatelliteSender sender) {
        this.sender = sender;
    }

    /** Sends the request and waits for its answer, which fills the action. */
    public void execute(CommSatAction action, int channel) throws ActionException {
        send(action, true, channel);
    }

    /**
     * Sends the request and reads its answer; with waitAnswer false an error answer is only logged,
     * not thrown.
     */
    public void send(CommSatAction action, boolean waitAnswer, int channel) throws ActionException {
        AomipPacket request;
        if (action instanceof CommSatActGetMsgStatus) {
            request = new AomipMessageStatusRequest();
        } else {
            AomipMessageRequest data = new AomipMessageRequest();
            // The request asks for a count of 1.
            data.getCounter().setCount(1);
            request = data;
        }
        // Both request kinds carry the action's external id as their sequence number, which the
        // error log also prints.
        request.setSequenceNumber(action.getExtId());
        AomipPacket answer;
        try {
            answer = sender.exchange(request);
        } catch (ActionException e) {
            // Only with waitAnswer does a failed exchange reach the caller; otherwise it is logged
            // at level 4 and the action's success is left unset.
            if (waitAnswer) {
                throw e;
            }
            CommLog.logFormatted(4L, "External device request %d for message %d: error %d", request.getPacketType(), action.getExtId(), e.getErrorCode());
            return;
        }
        // Any other answer type leaves the action's success untouched.
        if (answer instanceof AomipMessageStatusResponse) {
            // The success is the report flag, false while the terminal has not sent the message.
            action.setSuccess(((AomipMessageStatusResponse) answer).getReport().isFlag());
        } else if (answer instanceof AomipTextMessageResponse) {
            sender.getDevice().setLastTimestamp(((AomipTextMessageResponse) answer).sentTime.getTime());
            action.setSuccess(true);
        }
    }
}
