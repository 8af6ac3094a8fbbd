package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;

import java.io.IOException;
import java.util.List;

/**
 * The client of the on-board terminal (CommManager.satSender): SLIP-framed AOMIP packets over the
 * socket the facade hands it (setSocket). It stays disabled while enableExtComm is 0, and is not
 * connected until a terminal socket is set and open.
 */
public class SenderB implements Sender {

    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private final CommManager app;
    public volatile FtpSocket socket;
    public volatile boolean enabled;
    public volatile int timeoutMs = DEFAULT_TIMEOUT_MS;
    public MsgStatusRequester statusRequester;
    public final CommSatExecutor executor = new CommSatExecutor(this);
    public final CommSatDevice device = new CommSatDevice();
    public SatMessageListener messageListener;
    public SatPositionListener positionListener;

    public SenderB(CommManager app) {
        this.app = app;
    }

    public CommManager getApplication() {
        return app;
    }

    /** Builds the status requester and registers its parameter listener. */
    public void initialize() {
        statusRequester = new MsgStatusRequester(this);
        Settings2.addListener(statusRequester.eventListener);
    }

    /** Reloads the messages still waiting on the terminal. */
    public void restore() {
        statusRequester.reload();
    }

    /** Starts the terminal link (connect, read loop, status requests). */
    public void enable() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    public void disable() {
        enabled = false;
        closeSocket();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConnected() {
        FtpSocket s = socket;
        return enabled && s != null && s.isOpen();
    }

    public void shutdown(int timeoutMs) {
        disable();
    }

    /** A BusMessage goes as a text transmit request; the answer's number becomes ExtDevMessageId. */
    public void send(BusItemSend item) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    public void sendPosition(BusPositionHistory position) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void send(List<BusPositionHistory> positions) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** Packets waiting to be written to the terminal. */
    public int getQueueSize() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** Messages the terminal holds that were not reported sent yet. */
    public int getPendingCount() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    public int getMaxPending() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** Bus event 14: the terminal's transmit window. */
    public void updateWindow(Long start, Long end) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    public void configure(SatMessageListener messageListener, SatPositionListener positionListener) {
        this.messageListener = messageListener;
        this.positionListener = positionListener;
    }

    /** Writes out what is queued for the terminal. */
    public void flush() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** The terminal socket from MobileCommStarter.updateExternalDevice, or null. */
    public void setSocket(FtpSocket socket) {
        closeSocket();
        this.socket = socket;
    }

    public CommSatExecutor getExecutor() {
        return executor;
    }

    /** The terminal channel requests go on. */
    public int getChannel() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void restoreTimeout() {
        this.timeoutMs = DEFAULT_TIMEOUT_MS;
    }

    public CommSatDevice getDevice() {
        return device;
    }

    public MsgStatusRequester getStatusRequester() {
        return statusRequester;
    }

    private void closeSocket() {
        FtpSocket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log2.logError(4L, e, "Can't close the external device socket!");
            }
        }
    }
}
