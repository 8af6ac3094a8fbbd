package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryMessageTransmitRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageTransmissionResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageTransmitRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client of the on-board terminal (CommManager.satSender): SLIP-framed AOMIP packets over the
 * socket the facade hands it (setSocket). It stays disabled while enableExtComm is 0, and is not
 * connected until a terminal socket is set and open.
 * <p>Exchange: one request at a time, each answered by one packet. An answer with the error flag
 * carries the error code as its message number (17 = not in the terminal's queue). A transmit
 * request is answered by a message transmission response whose status byte is the number the
 * terminal gives the message (ExtDevMessageId); status and data requests name that number (low 8
 * bits) as their sequence number. Link up/down is written to parameter (1055,2) as "1"/"0".
 */
public class SatelliteSender implements Sender {

    /**
     * This is the wait for each answer, in ms. setTimeout changes it and restoreTimeout sets it
     * back.
     */
    public static final int DEFAULT_TIMEOUT_MS = 5000;
    /** Messages the terminal may hold unsent before no more are given to it. */
    public static final int MAX_PENDING = 10;
    /** Pause after a failed connect, in ms. */
    public static final long RETRY_MS = 5000L;

    private final CommManager app;
    public volatile FtpSocket socket;
    public volatile boolean enabled;
    public volatile int timeoutMs = DEFAULT_TIMEOUT_MS;
    public MsgStatusRequester statusRequester;
    public final CommSatExecutor executor = new CommSatExecutor(this);
    public final CommSatDevice device = new CommSatDevice();
    public SatMessageListener messageListener;
    public SatPositionListener positionListener;
    private final Object exchangeLock = new Object();
    /**
     * Counts the callers inside exchange, including those still blocked on the lock.
     */
    private final AtomicInteger waiting = new AtomicInteger();
    private volatile Thread worker;
    private volatile boolean linked;
    /**
     * Guarded by exchangeLock. It runs from 1 to 255 and is never 0.
     */
    private int sequence;

    public SatelliteSender(CommManager app) {
        this.app = app;
    }

    public CommManager getApplication() {
        return app;
    }

    /** Builds the status requester and registers its parameter listener. */
    public void initialize() {
        statusRequester = new MsgStatusRequester(this);
        ServiceSettings.addListener(statusRequester.eventListener);
    }

    /** Reloads the messages still waiting on the terminal. */
    public void restore() {
        statusRequester.reload();
    }

    /** Starts the terminal link: a thread connects (again after each drop) and asks for the status of sent messages. */
    public synchronized void enable() {
        enabled = true;
        // A second enable while the worker is alive starts no second thread.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(this::runLink, "SatelliteSender");
            worker.start();
        }
    }

    public void disable() {
        enabled = false;
        // Interrupting a thread does not end a blocked socket read, so the socket is closed first.
        closeSocket();
        setLinked(false);
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConnected() {
        FtpSocket s = socket;
        // enabled is part of the check, so after disable every exchange fails with code -1.
        return enabled && s != null && s.isOpen();
    }

    public void shutdown(int timeoutMs) {
        disable();
        Thread t = worker;
        // The worker never joins itself, which would only wait out the timeout.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(timeoutMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A BusMessage goes as a text transmit request, an adm message as a binary one holding its PDU;
     * the answer's number becomes ExtDevMessageId and the status 0, and the status requester then
     * follows it. A text too long for the terminal gets status -5531 (back to the cellular link).
     */
    public void send(BusItemSend item) {
        try {
            switch (item.getItemType()) {
                case 1:
                    BusMessage msg = (BusMessage) item.getItem();
                    AomipTextMessageTransmitRequest text = new AomipTextMessageTransmitRequest();
                    try {
                        // A null body is sent as an empty text. When setTextBytes refuses the
                        // text, the message is marked -5531 and not queued.
                        text.setTextBytes(msg.getBody() == null ? new byte[0] : msg.getBody());
                    } catch (PacketException e) {
                        msg.setNumMsgStatus(-5531);
                        return;
                    }
                    // A message with no priority is sent with priority 0.
                    text.setPriority(msg.getNumMsgPriority() == null ? 0 : msg.getNumMsgPriority().intValue());
                    msg.setExtDevMessageId(transmit(text));
                    msg.setNumMsgStatus(0);
                    break;
                case 2:
                    BusAdmMessage adm = (BusAdmMessage) item.getItem();
                    AapPduClass pdu = AdmMessageMapper.toPdu(adm);
                    // A message with no PDU is logged and not queued; its status is left as it
                    // was.
                    if (pdu == null) {
                        CommLog.logFormatted(4L, "Adm message %d has no PDU for the external device!", adm.getCode());
                        return;
                    }
                    adm.setExtDevMessageId(transmitBinary(pdu.format()));
                    adm.setNumMsgStatus(0);
                    break;
                default:
                    CommLog.log(4L, "Invalid " + ItemType.class.getSimpleName() + ": " + item.getItemType());
                    return;
            }
            // Only items the terminal took are queued for status requests. A refused item keeps
            // its id and status.
            statusRequester.enqueue(item);
        } catch (ActionException e) {
            CommLog.logFormatted(4L, "The external device did not take item %d: %s", item.getCode(), e.getMessage());
        }
    }

    public void sendPosition(BusPositionHistory position) {
        send(Collections.singletonList(position));
    }

    /** One binary transmit request with the records in the terminal's compact form; each record sent gets status 0. */
    @Override
    public void send(List<BusPositionHistory> positions) {
        // All records go in one request. If the total is too big, it throws and no position is
        // marked.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (BusPositionHistory position : positions) {
            byte[] record = PositionMapper.historyToSendLocation(position).format();
            data.write(record, 0, record.length);
        }
        try {
            transmitBinary(data.toByteArray());
            for (BusPositionHistory position : positions) {
                position.setNumMsgStatus(0);
            }
        } catch (ActionException e) {
            CommLog.logFormatted(4L, "The external device did not take %d positions: %s", positions.size(), e.getMessage());
        }
    }

    /** Requests waiting for the link. */
    public int getQueueSize() {
        return waiting.get();
    }

    /** Messages the terminal holds that were not reported sent yet. */
    public int getPendingCount() {
        MsgStatusRequester requester = statusRequester;
        return requester == null ? 0 : requester.pendingSends.size();
    }

    public int getMaxPending() {
        return MAX_PENDING;
    }

    /** Bus event 14: the terminal's transmit window; no line shows what the terminal does with it. */
    public void updateWindow(Long start, Long end) {
        CommLog.logFormatted(1L, "*** External device window: %d - %d", start, end);
    }

    public void configure(SatMessageListener messageListener, SatPositionListener positionListener) {
        this.messageListener = messageListener;
        this.positionListener = positionListener;
    }

    /** Each request is written at once (exchange), so nothing waits here to be written. */
    public void flush() {
    }

    /** The terminal socket from MobileCommStarter.updateExternalDevice, or null. */
    public void setSocket(FtpSocket socket) {
        // The old socket is closed before the new one is kept.
        closeSocket();
        this.socket = socket;
    }

    public CommSatExecutor getExecutor() {
        return executor;
    }

    /** The terminal has one link; requests name channel 0. */
    public int getChannel() {
        return 0;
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

    /**
     * Writes the request and reads its answer; an answer with the error flag throws its code. A
     * broken link or frame closes the socket (the worker connects again) and throws code -1.
     */
    public AomipPacket exchange(AomipPacket request) throws ActionException {
        // The count goes up before the lock is taken, so getQueueSize includes callers that are
        // waiting for it.
        waiting.incrementAndGet();
        try {
            synchronized (exchangeLock) {
                FtpSocket s = socket;
                if (!isConnected()) {
                    throw new ActionException(-1, "No link to the external device!");
                }
                AomipPacket answer;
                try {
                    // Each answer is awaited at most timeoutMs. A timeout is an IOException, so it
                    // drops the link like any other failure.
                    s.socket.setSoTimeout(timeoutMs);
                    OutputStream out = s.getOutputStream();
                    out.write(request.serialize());
                    out.flush();
                    byte[] frame = readFrame(s.getInputStream());
                    answer = AomipPacket.create(AomipPacket.readPacketType(frame, true));
                    answer.deserialize(frame);
                } catch (IOException | RuntimeException e) {
                    CommLog.logError(4L, e, "External device link lost!");
                    closeSocket();
                    setLinked(false);
                    throw new ActionException(-1, String.valueOf(e));
                }
                // An error answer leaves the link up. Its message number is the error code, e.g.
                // 17.
                if (answer.getStatus().isError()) {
                    throw new ActionException(answer.getMessageNumber(), "The external device refused request " + request.getPacketType() + "!");
                }
                return answer;
            }
        } finally {
            waiting.decrementAndGet();
        }
    }

    /** Numbers a transmit request, sends it and returns the number the terminal gives the message. */
    private int transmit(AomipPacket request) throws ActionException {
        synchronized (exchangeLock) {
            // 255 % 255 + 1 gives 1, so after 255 the count wraps to 1.
            sequence = sequence % 255 + 1;
            request.setSequenceNumber(sequence);
        }
        AomipPacket answer = exchange(request);
        if (!(answer instanceof AomipMessageTransmissionResponse)) {
            throw new ActionException(-1, "Unexpected answer " + answer.getPacketType() + " to a transmit request!");
        }
        // The status byte of the response is the number the terminal gives the message.
        return ((AomipMessageTransmissionResponse) answer).getTransmissionStatus();
    }

    private int transmitBinary(byte[] data) throws ActionException {
        AomipBinaryMessageTransmitRequest binary = new AomipBinaryMessageTransmitRequest();
        try {
            binary.setMessage(data);
        } catch (PacketException e) {
            // When setMessage refuses the data, the code is -1, the same code as a lost link.
            throw new ActionException(-1, "Too big for the external device: " + data.length + " bytes!");
        }
        return transmit(binary);
    }

    /** Skips to a 0xC0 delimiter and returns the frame up to the next one, both delimiters included. */
    static byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        do {
            b = in.read();
        } while (b != -1 && b != 0xC0);
        frame.write(0xC0);
        while ((b = in.read()) != -1) {
            if (b != 0xC0) {
                frame.write(b);
            } else if (frame.size() > 1) {
                frame.write(0xC0);
                return frame.toByteArray();
            }
        }
        throw new IOException("The external device closed the link!");
    }

    /** The worker: connects while enabled and not connected, and lets the status requester work. */
    private void runLink() {
        long nextConnect = 0L;
        // The loop ends once disable clears enabled; its interrupt cuts the sleep short.
        while (enabled) {
            // nanoTime in ms does not follow wall-clock changes. A connect is tried only once a
            // socket is set and the pause is over.
            if (!isConnected() && socket != null && System.nanoTime() / 1000000L >= nextConnect) {
                if (!connect()) {
                    // After a failure the next try comes RETRY_MS later, i.e. 5000 ms.
                    nextConnect = System.nanoTime() / 1000000L + RETRY_MS;
                }
            }
            if (isConnected()) {
                statusRequester.processNext();
            }
            try {
                // A one-second tick paces both reconnects and status polling.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // disable() wakes the worker to end it
            }
        }
    }

    private boolean connect() {
        // Holding exchangeLock keeps any request from being written while the socket connects.
        synchronized (exchangeLock) {
            FtpSocket s = socket;
            try {
                s.connect();
                CommLog.logFormatted(1L, "*** External device connected: %s:%d", s.address, s.port);
                setLinked(true);
                return true;
            } catch (IOException | RuntimeException e) {
                CommLog.logFormatted(1L, "Can't connect to the external device %s:%d: %s", s.address, s.port, e);
                return false;
            }
        }
    }

    /**
     * Parameter (1055,2) is written only on a change, so repeated drops write "0" once.
     */
    private synchronized void setLinked(boolean up) {
        if (linked != up) {
            linked = up;
            ParamStore.setValue(1055, 2, up ? "1" : "0");
        }
    }

    private void closeSocket() {
        FtpSocket s = socket;
        if (s != null) {
            try {
                // The field is not cleared, so isConnected relies on the socket reporting itself
                // closed.
                s.close();
            } catch (IOException e) {
                CommLog.logError(4L, e, "Can't close the external device socket!");
            }
        }
    }
}
