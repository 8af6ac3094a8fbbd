package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.jatprotocols.aap.AapFieldAuthTypeReqClearText;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPduAck;
import br.com.dormevex.jatprotocols.aap.AapFieldSyncClockReqSimple;
import br.com.dormevex.jatprotocols.aap.AapFieldSyncClockResSimple;
import br.com.dormevex.jatprotocols.aap.AapPckClass;
import br.com.dormevex.jatprotocols.aap.AapPckGetMessage;
import br.com.dormevex.jatprotocols.aap.AapPckMessageSubmittal;
import br.com.dormevex.jatprotocols.aap.AapPckMessageSubmittalAck;
import br.com.dormevex.jatprotocols.aap.AapPckReturnMessage;
import br.com.dormevex.jatprotocols.aap.AapPckSignOff;
import br.com.dormevex.jatprotocols.aap.AapPckSignOffAck;
import br.com.dormevex.jatprotocols.aap.AapPckSignOn;
import br.com.dormevex.jatprotocols.aap.AapPckSignOnAck;
import br.com.dormevex.jatprotocols.aap.AapPckSyncClockRequest;
import br.com.dormevex.jatprotocols.aap.AapPckSyncClockResponse;
import br.com.dormevex.jatprotocols.aap.AapPckTransferSessionControl;
import br.com.dormevex.jatprotocols.aap.AapPckTransferSessionControlAck;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuMessage;
import br.com.dormevex.jatprotocols.aap.AapPduUcLocation;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The AAP session client of the communication server (CommManager.cellSender). Its socket goes
 * through NetworkConnector (backoff, host #1/#2 x APN #1/#2) and the link set by setNetworkLink.
 * Frames: u32 big-endian length, then AapPckClass.format(). The ClientMonitor thread signs on and
 * polls (onClientTimer); the SchedulerTask thread sends; each request/answer exchange holds
 * exchangeLock.
 */
public class CellularSender implements ServiceContext, Sender {

    private final CommManager app;
    /**
     * Guards sequence and the socket for one request/answer pair. signOn and signOff hold it
     * across their whole exchange.
     */
    public final Object exchangeLock = new Object();
    public final SocketAdapter socket;
    public final NetworkConnector connector;
    public volatile CellularCallback networkLink;
    public volatile boolean enabled;
    public volatile boolean signedOn;
    /** Largest frame accepted (16 MiB). */
    public static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;
    /**
     * The last sequence number sent. It changes only under exchangeLock, and the first one sent is
     * 1.
     */
    private int sequence;
    /**
     * The SequenceNumber of the last ReturnMessage. It is reset to 0 on each sign-on.
     */
    private volatile int lastReturnSeq;
    /**
     * Local time at which the last answer was read. A clock sync uses it as T4.
     */
    private volatile long lastReceivedMs;
    /**
     * The SignOn's clock result and its T4 are kept until consumeResult. close drops the result.
     */
    private volatile AapFieldSyncClockResSimple pendingClock;
    private volatile long pendingClockReceivedMs;

    public CellularSender(CommManager app) {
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
        // Both must hold. close clears signedOn and closes the socket together.
        return signedOn && socket.isOpen();
    }

    /** True while a clock result (from the SignOn's SyncPayload) waits to be applied. */
    public boolean isSendingOk() {
        return pendingClock != null;
    }

    /**
     * Applies the pending clock result, or runs SyncClock 120/121 now: offset =
     * ((T2-T1)+(T3-T4))/2 into Clock.setOffset. True on success.
     */
    public boolean consumeResult() {
        AapFieldSyncClockResSimple result = pendingClock;
        // The result is taken and cleared together, so it is applied only once.
        long receivedMs = pendingClockReceivedMs;
        pendingClock = null;
        if (result == null) {
            AapPckSyncClockRequest request = new AapPckSyncClockRequest();
            ((AapFieldSyncClockReqSimple) request.SyncPayload.getRecord()).OriginateTime.setValue(Clock.now());
            try {
                AapPckSyncClockResponse response = exchange(request, AapPckSyncClockResponse.class);
                // A nonzero Status means the server refused, and the offset is left unchanged.
                if (response.Status.getValue().intValue() != 0) {
                    CommLog.logFormatted(4L, "SyncClock refused! Status: %d", response.Status.getValue());
                    return false;
                }
                result = response.SyncPayload.getRecord();
                // T4 is the moment exchange read the answer frame.
                receivedMs = lastReceivedMs;
            } catch (IOException e) {
                CommLog.logFormatted(4L, "SyncClock failed: %s", e.getMessage());
                return false;
            }
        }
        // T1 and T4 are the unit's clock (offset included), T2 and T3 the server's.
        long t1 = result.OriginateTime.getValue().getTime();
        long t2 = result.ReceivedTime.getValue().getTime();
        long t3 = result.TransmissionTime.getValue().getTime();
        // Example: T1=1000, T2=1600, T3=1610, T4=1030 gives (600+580)/2 = 590 ms. Integer division
        // truncates toward zero.
        long diff = ((t2 - t1) + (t3 - receivedMs)) / 2;
        // T1 and T4 already include the current offset, so diff is a correction that is added to
        // it.
        Clock.setOffset(Clock.getOffset() + diff);
        CommLog.logFormatted(1L, "*** Server SyncClock! Diff: %d ms, offset: %d ms", diff, Clock.getOffset());
        return true;
    }

    /** ConnectionMonitor saw the session come up: the apps hear of the cellular link (event 9). */
    public void handleConnected() {
        // The third argument of event 9 is 1 while the link is up and 0 when it goes down.
        app.sendStatus(9, Long.valueOf(0L), Long.valueOf(1L));
    }

    /**
     * ConnectionMonitor saw the session go down (it was closed where it failed, or signed off): the
     * apps hear of it (events 5 and 9).
     */
    public void handleDisconnected() {
        // Session lost is event 5 with 0, and cellular link down is event 9 with 0.
        app.sendStatus(5, Long.valueOf(0L), null);
        app.sendStatus(9, Long.valueOf(0L), Long.valueOf(0L));
    }

    /**
     * ClientMonitor tick: when enabled and not signed on, connector.connect() and SignOn 10/11 (then
     * event 5); when signed on, GetMessage 210 / ReturnMessage 211 and app.dispatchPdu for
     * each PDU.
     */
    public void onClientTimer() {
        if (!enabled) {
            return;
        }
        if (!isConnected()) {
            // A tick that signs on does not poll as well. Polling starts on the next tick.
            signOn();
            return;
        }
        AapPckGetMessage request = new AapPckGetMessage();
        // This is 0 right after sign-on, so the first poll acknowledges nothing.
        request.PreviousSeqNumber.setNumber(lastReturnSeq);
        AapPckReturnMessage reply;
        try {
            reply = exchange(request, AapPckReturnMessage.class);
        } catch (IOException e) {
            CommLog.logFormatted(4L, "GetMessage failed: %s", e.getMessage());
            // exchange has already closed the session. The next tick signs on again and resets
            // lastReturnSeq.
            return;
        }
        // The next GetMessage acknowledges the PDUs of this ReturnMessage.
        lastReturnSeq = reply.SequenceNumber.getValue().intValue();
        for (int i = 0; i < reply.PduList.size(); i++) {
            // A failing PDU is logged and skipped. The rest are still dispatched, and the next
            // GetMessage acknowledges them all.
            try {
                app.dispatchPdu(reply.PduList.get(i));
            } catch (RuntimeException e) {
                CommLog.logErrorFormatted(4L, e, "ERROR %s: Pdu %d", getClass().getSimpleName(), i);
            }
        }
    }

    /** Bus event 17 (deactivate): ends the session. */
    public void reset() {
        // The setting is in seconds and the socket timeout is in ms. Unlike shutdown, enabled
        // stays true, so the next tick signs on again.
        signOff(((Integer) ServiceSettings.timeoutSeconds.get()).intValue() * 1000);
    }

    /** SignOff 20/21 and close, waiting at most timeoutMs. */
    public void shutdown(int timeoutMs) {
        // enabled is cleared first. A sign-on whose connect is still running then sees !enabled
        // under exchangeLock and closes.
        enabled = false;
        signOff(timeoutMs);
    }

    /**
     * One MessageSubmittal 410 with the item's PDU (CmuMessage or AdmMessageMapper.toPdu); the 411
     * ack with Status 0 sets the item's status 0 and its Gmn. A null MessageId takes
     * ++ServiceSettings.LAST_MESSAGE_ID.
     */
    public void send(BusItemSend item) {
        if (!isConnected()) {
            return;
        }
        // Item type 1 is a BusMessage and type 2 a BusAdmMessage. Any other type is ignored.
        if (item.getItemType() == 1) {
            BusMessage msg = (BusMessage) item.getItem();
            if (msg.getMessageId() == null) {
                // The id is given before submitting and stays on the message even if the send
                // fails.
                msg.setMessageId(newMessageId());
            }
            // There is a single PDU, so its ack is at index 0.
            AapFieldRecPduAck ack = accepted(submit(Collections.singletonList(toPdu(msg))), 0);
            if (ack != null) {
                msg.setNumMsgStatus(Integer.valueOf(0));
                msg.setGmn(ack.Gmn.getValue());
            }
        } else if (item.getItemType() == 2) {
            BusAdmMessage adm = (BusAdmMessage) item.getItem();
            if (adm.getMessageId() == null) {
                adm.setMessageId(newMessageId());
            }
            AapPduClass pdu = AdmMessageMapper.toPdu(adm);
            // When the mapper gives no PDU, nothing is sent and the status stays as it was.
            AapFieldRecPduAck ack = pdu == null ? null : accepted(submit(Collections.singletonList(pdu)), 0);
            if (ack != null) {
                adm.setNumMsgStatus(Integer.valueOf(0));
                adm.setGmn(ack.Gmn.getValue());
            }
        }
    }

    /** One UcLocation (33) in a MessageSubmittal; an ack with Status 0 sets the record's status 0. */
    public void sendPosition(BusPositionHistory position) {
        send(Collections.singletonList(position));
    }

    /** The records as UcLocation PDUs of one MessageSubmittal; each acked record gets status 0. */
    @Override
    public void send(List<BusPositionHistory> positions) {
        // An empty list sends no packet.
        if (!isConnected() || positions.isEmpty()) {
            return;
        }
        List<AapPduClass> pdus = new ArrayList<>();
        for (BusPositionHistory position : positions) {
            AapPduUcLocation location = new AapPduUcLocation();
            location.SourceAddress.setNumericAddr(app.getMobileAddress());
            location.Flags1.sourceAddressFlag.set(true);
            location.Position.setValue(PositionMapper.historyToFieldPosition(position));
            pdus.add(location);
        }
        PropertyValueList acks = submit(pdus);
        // Acks are matched to positions by index. A failed submittal or a shorter ack list leaves
        // the remaining records untouched.
        for (int i = 0; i < positions.size(); i++) {
            if (accepted(acks, i) != null) {
                positions.get(i).setNumMsgStatus(Integer.valueOf(0));
            }
        }
    }

    /**
     * TransferSessionControl 810/811 for the message's out-of-band state: statusBits 1/3
     * open an upload/download session, 2/4 report its end (Status = the failure code, if any). A
     * forward message waits at status 1, an incoming one at status 7.
     */
    public void sendOutOfBand(TransferRequest request) {
        BusMessage msg = request.getMessage();
        if (!isConnected()) {
            return;
        }
        // Status 7 marks an incoming message, which is a download. Any other status is an upload.
        boolean upload = msg.getNumMsgStatus().intValue() != 7;
        int oobStatus = msg.getOutOfBandNumMsgStatus().intValue();
        AapPckTransferSessionControl control = new AapPckTransferSessionControl();
        if (oobStatus == 1) {
            control.Flags1.statusBits.set(upload ? 1 : 3);
            if (!upload) {
                // A download opens with the session id the message already carries. An upload gets
                // its id from the ack.
                control.SessionId.setNumber(msg.getOutOfBandDownloadSessionId());
            }
        } else if ((oobStatus == 3) || (oobStatus < 0)) {
            control.Flags1.statusBits.set(upload ? 2 : 4);
            // A negative failure code is sent as the Status. A completed transfer sends 0.
            control.Status.setNumber(oobStatus < 0 ? oobStatus : 0);
            // A null session id is sent as 0.
            control.SessionId.setNumber(msg.getOutOfBandSessionId() == null ? 0L : msg.getOutOfBandSessionId().longValue());
            if (upload) {
                // On failure an empty hash is sent; otherwise it is CodecUtils.md5 of the
                // out-of-band filename.
                control.Md5Hash.setValue(oobStatus < 0 ? new byte[0] : CodecUtils.md5(msg.getOutOfBandFilename()));
            }
        } else {
            // Other out-of-band states need no control packet.
            return;
        }
        AapPckTransferSessionControlAck ack;
        try {
            ack = exchange(control, AapPckTransferSessionControlAck.class);
        } catch (IOException e) {
            CommLog.logFormatted(4L, "TransferSessionControl failed: %s", e.getMessage());
            return;
        }
        int status = ack.Status.getValue().intValue();
        // This is checked before the ack Status. A reported failure ends the message at status 5,
        // whatever the server answers.
        if (oobStatus < 0) {
            // The failure is reported: the message leaves the out-of-band loop.
            msg.setNumMsgStatus(Integer.valueOf(5));
        } else if (status != 0) {
            CommLog.logFormatted(4L, "TransferSessionControl refused! Status: %d, MsgCode: %d", status, msg.getCode());
        } else if (oobStatus == 3) {
            // An ended upload clears the out-of-band status to 0. An ended download moves the
            // message to status 3.
            if (upload) {
                msg.setOutOfBandNumMsgStatus(Integer.valueOf(0));
            } else {
                msg.setNumMsgStatus(Integer.valueOf(3));
            }
        } else {
            // An opened session passes the ack's id, credentials and URL to the request, which is
            // then queued.
            request.setSessionId(ack.SessionId.getValue());
            request.setUser(ack.Username.getText());
            request.setPassword(ack.Password.getText());
            request.setUrl(ack.URL.getText());
            if (!upload) {
                // Only a download receives the expected hash from the server.
                request.setMd5((byte[]) ack.Md5Hash.getValue());
            }
            msg.setOutOfBandSessionId(ack.SessionId.getValue());
            app.queueMessageUpdate(request);
        }
    }

    /** Packets waiting to be sent: each exchange is sent and answered at once, so none wait. */
    public int getQueueSize() {
        return 0;
    }

    public String getSerial() {
        return app.getDeviceSystem().getSerialNumber();
    }

    public CellularCallback getNetworkLink() {
        return networkLink;
    }

    /** The link the session's socket binds through. */
    public void setNetworkLink(CellularCallback link) {
        this.networkLink = link;
        socket.setProxy(link);
    }

    /** Connects (NetworkConnector's backoff and host choice) and signs on with the unit id. */
    private void signOn() {
        try {
            connector.connect();
        } catch (InterruptedException e) {
            // An interrupt during connect ends this attempt without logging.
            return;
        } catch (RuntimeException e) {
            CommLog.logFormatted(4L, "Can't connect to the server: %s", e.getMessage());
            return;
        }
        synchronized (exchangeLock) {
            // Checked under the lock, because shutdown may have cleared enabled while connect ran.
            if (!enabled) {
                close();
                return;
            }
            AapPckSignOn request = new AapPckSignOn();
            AapFieldAuthTypeReqClearText auth = request.AuthPayload.getRecord();
            auth.UcAddress.setNumericAddr(app.getMobileAddress());
            AapFieldSyncClockReqSimple sync = new AapFieldSyncClockReqSimple();
            sync.OriginateTime.setValue(Clock.now());
            request.SyncPayload.setValue(sync);
            request.Flags1.syncTypePresent.set(true);
            try {
                AapPckSignOnAck ack = exchange(request, AapPckSignOnAck.class);
                int status = ack.Status.getValue().intValue();
                // The ack must echo this request's sequence number; otherwise it belongs to
                // another request.
                if ((status != 0) || !ack.ReceivedSeqNumber.getValue().equals(request.SequenceNumber.getValue())) {
                    CommLog.logFormatted(4L, "Sign on refused! Status: %d, unit: %d", status, app.getMobileAddress());
                    close();
                    // Backoff index 1 follows a failed sign-on and 0 a successful one.
                    // NetworkConnector uses it for the next connect.
                    connector.setBackoffIndex(1);
                    return;
                }
                // Both flags must be set before the SyncPayload record is read.
                if (ack.Flags1.syncPresent.isSet() && ack.Flags2.syncTypePresent.isSet()) {
                    // T4 is taken now, before the next exchange overwrites lastReceivedMs.
                    pendingClockReceivedMs = lastReceivedMs;
                    pendingClock = ack.SyncPayload.getRecord();
                }
            } catch (IOException e) {
                CommLog.logFormatted(4L, "Sign on failed: %s", e.getMessage());
                // exchange has already closed the session on the IOException.
                connector.setBackoffIndex(1);
                return;
            }
            // A new session starts its acknowledgements from 0.
            lastReturnSeq = 0;
            signedOn = true;
            connector.setBackoffIndex(0);
        }
        CommLog.logFormatted(1L, "*** Signed on! Unit: %d", app.getMobileAddress());
        // Event 5 with 1 means signed on; handleDisconnected sends it with 0.
        app.sendStatus(5, Long.valueOf(1L), null);
    }

    /** SignOff 20/21 when signed on, then close; the answer is awaited at most timeoutMs. */
    private void signOff(int timeoutMs) {
        synchronized (exchangeLock) {
            if (isConnected()) {
                try {
                    // Bounds the wait for the SignOffAck. The socket is closed right after in any
                    // case.
                    socket.socket.setSoTimeout(timeoutMs);
                    exchange(new AapPckSignOff(), AapPckSignOffAck.class);
                } catch (IOException e) {
                    CommLog.logFormatted(4L, "Sign off failed: %s", e.getMessage());
                }
            }
            // Closed even when sign-off failed or the session was never signed on.
            close();
        }
    }

    private void close() {
        signedOn = false;
        // A clock result from a closed session is dropped.
        pendingClock = null;
        try {
            socket.close();
        } catch (IOException e) {
            CommLog.logFormatted(4L, "Close failed: %s", e.getMessage());
        }
    }

    /**
     * Sends the request with the next sequence number and returns the answer; any failure closes
     * the session.
     */
    private <T extends AapPckClass> T exchange(AapPckClass request, Class<T> answerClass) throws IOException {
        synchronized (exchangeLock) {
            // Failing here uses up no sequence number.
            if (!socket.isOpen()) {
                throw new IOException("Not connected!");
            }
            // Wraps around: after MAX_SEQUENCE_NUMBER the next number is 0, then 1, 2 and so on.
            sequence = sequence >= AapPckClass.MAX_SEQUENCE_NUMBER ? 0 : sequence + 1;
            request.SequenceNumber.setNumber(sequence);
            request.DateTimeTrans.setValue(Clock.now());
            try {
                writeFrame(socket.getOutputStream(), request.format());
                AapPckClass answer = AapPckClass.createNew(readFrame(socket.getInputStream()));
                // Stamped right after the read and before the type check, so it is the T4 of this
                // answer.
                lastReceivedMs = Clock.currentTimeMillis();
                if (!answerClass.isInstance(answer)) {
                    throw new IOException("Unexpected packet " + answer.PacketType.getValue() + "!");
                }
                return answerClass.cast(answer);
            } catch (IOException | RuntimeException e) {
                close();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }
    }

    /** The PDUs in one MessageSubmittal 410; the 411's ack list, or null when it failed. */
    private PropertyValueList submit(List<AapPduClass> pdus) {
        AapPckMessageSubmittal request = new AapPckMessageSubmittal();
        for (AapPduClass pdu : pdus) {
            request.PduList.addPdu(pdu, 0L);
        }
        try {
            return exchange(request, AapPckMessageSubmittalAck.class).PduAckList;
        } catch (IOException e) {
            CommLog.logFormatted(4L, "MessageSubmittal failed: %s", e.getMessage());
            return null;
        }
    }

    /** The ack of the index-th PDU when its Status is 0, else null. */
    private static AapFieldRecPduAck accepted(PropertyValueList acks, int index) {
        // A failed submittal (null list) or a missing index counts as not accepted.
        if ((acks == null) || (index >= acks.size())) {
            return null;
        }
        AapFieldRecPduAck ack = (AapFieldRecPduAck) acks.get(index);
        return ack.Status.getValue().intValue() == 0 ? ack : null;
    }

    /** The next message id: LAST_MESSAGE_ID + 1, stored. */
    private long newMessageId() {
        // Locking the setting object keeps concurrent sends from taking the same id, as long as
        // every writer locks it too.
        synchronized (ServiceSettings.LAST_MESSAGE_ID) {
            long id = ((Long) ServiceSettings.LAST_MESSAGE_ID.get()).longValue() + 1L;
            ServiceSettings.LAST_MESSAGE_ID.set(Long.valueOf(id));
            return id;
        }
    }

    /** A forward message as the CmuMessage PDU (1). */
    private AapPduCmuMessage toPdu(BusMessage msg) {
        AapPduCmuMessage pdu = new AapPduCmuMessage();
        pdu.MessageId.setNumber(msg.getMessageId().longValue());
        pdu.MessageType.setNumber(msg.getSubtype() == null ? 0L : msg.getSubtype().longValue());
        // A null priority, like a null subtype, is sent as 0.
        pdu.Flags1.Priority.set(msg.getNumMsgPriority() == null ? 0 : msg.getNumMsgPriority().intValue());
        pdu.Flags1.Acknowledge.set(Boolean.TRUE.equals(msg.getReturnReadReceipt()));
        if (msg.getCreatedTime() != null) {
            pdu.DateTimeTrans.setValue(msg.getCreatedTime());
        }
        if (msg.getSubject() != null) {
            pdu.Subject.setText(msg.getSubject());
        }
        // A null body is sent as an empty payload.
        pdu.Payload.setValue(msg.getBody() == null ? new byte[0] : msg.getBody());
        if (msg.getReplyGmn() != null) {
            pdu.ReplyGmn.setNumber(msg.getReplyGmn().longValue());
        }
        // Form fields are sent only when a form code is set. Their numbers come from the Num
        // getters.
        if (msg.getCodeForm() != null) {
            pdu.FormNumber.setNumber(msg.getNumForm());
            pdu.FormGroup.setNumber(msg.getNumFormGroup());
            pdu.FormVersion.setNumber(msg.getNumFormVersion());
            pdu.FormType.setNumber(msg.getNumFormType());
        }
        // At most 10 digits, so Long.parseLong cannot overflow. A longer value is not sent at all.
        if (isNumber(msg.getSourceAddr())) {
            pdu.SourceAddress.setNumericAddr(Long.parseLong(msg.getSourceAddr().trim()));
            pdu.Flags1.HasSourceAddress.set(true);
        }
        if (isNumber(msg.getDestAddr())) {
            pdu.DestAddress.setNumericAddr(Long.parseLong(msg.getDestAddr().trim()));
            pdu.Flags1.HasDestAddress.set(true);
        }
        // The position is sent only when all five parts are present.
        if ((msg.getPosTime() != null) && (msg.getPosLatitude() != null) && (msg.getPosLongitude() != null)
                && (msg.getPosSpeed() != null) && (msg.getPosHeading() != null)) {
            pdu.Position.setValue(PositionMapper.toFieldPosition(msg));
        }
        // SessionId is sent only for out-of-band messages that already have one.
        if (Boolean.TRUE.equals(msg.getIsOutOfBandMessage()) && (msg.getOutOfBandSessionId() != null)) {
            pdu.SessionId.setNumber(msg.getOutOfBandSessionId().longValue());
        }
        return pdu;
    }

    private static boolean isNumber(String text) {
        return (text != null) && text.trim().matches("[0-9]{1,10}");
    }

    /** Writes one frame: u32 big-endian length, then the packet (AapPckClass.format()). */
    public static void writeFrame(OutputStream out, byte[] packet) throws IOException {
        // Example: a 100-byte packet gives a 104-byte frame starting 00 00 00 64, since ByteBuffer
        // is big-endian.
        byte[] frame = new byte[4 + packet.length];
        ByteBuffer.wrap(frame).putInt(packet.length).put(packet);
        // Length and packet go out in a single write call.
        out.write(frame);
        out.flush();
    }

    /** Reads one frame; EOFException when the peer closed. */
    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // Big-endian, and EOFException if the stream ends before 4 bytes.
        int length = data.readInt();
        // The length is checked before allocating. Negative values fail here too.
        if ((length < AapPckClass.FIXED_HEADER_LENGTH) || (length > MAX_FRAME_LENGTH)) {
            throw new IOException("Invalid frame length: " + length);
        }
        byte[] packet = new byte[length];
        // Blocks until all bytes arrive, or throws EOFException.
        data.readFully(packet);
        return packet;
    }
}
