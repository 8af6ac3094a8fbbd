package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.util.List;

/**
 * The AAP session client of the communication server (CommManager.cellSender). Its socket goes
 * through NetworkConnector (backoff, host #1/#2 x APN #1/#2) and the link set by setParamHandler.
 * Frames: u32 big-endian length, then AapPckClass.format(). The ClientMonitor thread signs on and
 * polls (onClientTimer); the MessageService thread sends; each request/answer exchange holds
 * exchangeLock.
 */
public class SenderA implements ServiceContext, Sender {

    private final CommManager app;
    public final Object exchangeLock = new Object();
    public final SocketAdapter socket;
    public final NetworkConnector connector;
    public volatile CellularCallback networkLink;
    public volatile boolean enabled;
    public volatile boolean signedOn;

    public SenderA(CommManager app) {
        this.app = app;
        this.socket = new SocketAdapter();
        this.connector = new NetworkConnector(this, socket);
    }

    @Override
    public CommManager getController() {
        return app;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enabled and signed on. */
    public boolean isActive() {
        return enabled && isConnected();
    }

    /** The socket is open and the session signed on. */
    public boolean isConnected() {
        return signedOn && socket.isOpen();
    }

    /** True while a clock result (from the SignOn's SyncPayload) waits to be applied. */
    public boolean isSendingOk() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /**
     * Applies the pending clock result, or runs SyncClock 120/121 now: offset =
     * ((T2-T1)+(T3-T4))/2 into Clock.setOffset. True on success.
     */
    public boolean consumeResult() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** ConnectionMonitor saw the session come up. */
    public void handleConnected() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** ConnectionMonitor saw the session go down: SignOff when possible, close. */
    public void handleDisconnected() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /**
     * ClientMonitor tick: when enabled and not signed on, connector.connect() and SignOn 10/11 (then
     * events 5 and 9); when signed on, GetMessage 210 / ReturnMessage 211 and app.dispatchPdu for
     * each PDU.
     */
    public void onClientTimer() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** Bus event 17 (deactivate): ends the session. */
    public void reset() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** SignOff 20/21 and close, waiting at most timeoutMs. */
    public void shutdown(int timeoutMs) {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /**
     * One MessageSubmittal 410 with the item's PDU (CmuMessage or AdmMessageMapper.toPdu); the 411
     * ack with Status 0 sets the item's status 0 and its Gmn. A null MessageId takes
     * ++Settings2.LAST_MESSAGE_ID.
     */
    public void send(BusItemSend item) {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** One UcLocation (33) in a MessageSubmittal; an ack with Status 0 sets the record's status 0. */
    public void sendPosition(BusPositionHistory position) {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** The records as UcLocation PDUs of one MessageSubmittal; each acked record gets status 0. */
    @Override
    public void send(List<BusPositionHistory> positions) {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** TransferSessionControl 810/811 for the message's out-of-band state (oob.md). */
    public void sendOutOfBand(TransferRequest request) {
        throw new UnsupportedOperationException("TODO(link)");
    }

    /** Packets waiting to be sent. */
    public int getQueueSize() {
        throw new UnsupportedOperationException("TODO(link)");
    }

    public String getSerial() {
        return app.getTimeSource().getSerialNumber();
    }

    public CellularCallback getNetworkLink() {
        return networkLink;
    }

    /** The link the session's socket binds through. */
    public void setParamHandler(CellularCallback link) {
        this.networkLink = link;
        socket.setProxy(link);
    }
}
