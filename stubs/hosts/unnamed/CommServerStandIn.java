package unnamed;

import br.com.dormevex.jatprotocols.aap.AapFieldAuthTypeReqClearText;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPduAck;
import br.com.dormevex.jatprotocols.aap.AapFieldSyncClockReqSimple;
import br.com.dormevex.jatprotocols.aap.AapFieldSyncClockResSimple;
import br.com.dormevex.jatprotocols.aap.AapPckClass;
import br.com.dormevex.jatprotocols.aap.AapPckGetMessage;
import br.com.dormevex.jatprotocols.aap.AapPckLastLocationReport;
import br.com.dormevex.jatprotocols.aap.AapPckLastLocationReportAck;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the communication server (AAP over TCP) that the app's CellularSender signs on to. It is
 * no product's server: it listens on 127.0.0.1, one session per connection, reads the frames of
 * the app (u32 big-endian length + AapPckClass.format(), CellularSender.readFrame/writeFrame) with the
 * app's own AAP classes, and computes each answer from what it receives:
 * SignOn 10 -> 11 (Status 0 only for its unit id, else 1 and close; clock result when asked),
 * SyncClock 120 -> 121, MessageSubmittal 410 -> 411 (one PduAck per PDU with the next GMN; the PDUs
 * go to the inbox), GetMessage 210 -> ReturnMessage 211 with the PDUs queued for the unit (kept
 * until a later 210's PreviousSeqNumber acknowledges the 211 that carried them), LastLocationReport
 * 610 -> 611, SignOff 20 -> 21 and close, TransferSessionControl 810 -> 811 against an FTP server a
 * test names (setFtp). Any other packet, a bad version or a packet before the sign-on closes the
 * connection.
 * Tests: new CommServerStandIn(unit).start(), getPort(), deliver(pdu), inbox(), count(type).
 * From a shell: CommServerStandIn unitId [port] (see the README).
 */
public class CommServerStandIn {

    private final long unitId;
    private final AtomicLong gmn = new AtomicLong(1000L);
    private final AtomicLong sessionIds = new AtomicLong(500L);
    private final List<AapPduClass> inbox = new CopyOnWriteArrayList<>();
    private final List<AapPduClass> outbox = new CopyOnWriteArrayList<>();
    private final List<Integer> received = new CopyOnWriteArrayList<>();
    private final List<Socket> sessions = new CopyOnWriteArrayList<>();
    private final Map<Long, String> uploads = new ConcurrentHashMap<>();
    private final Map<Long, String> downloads = new ConcurrentHashMap<>();
    private volatile long clockOffsetMs;
    private volatile int refuseSubmittals;
    private volatile AapFieldPosition lastLocation;
    private volatile int ftpPort;
    private volatile String ftpUser = "";
    private volatile String ftpPassword = "";
    private volatile File ftpHome;
    private ServerSocket server;

    public CommServerStandIn(long unitId) {
        this.unitId = unitId;
    }

    public CommServerStandIn start() throws IOException {
        return start(0);
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public synchronized CommServerStandIn start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "CommServerStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the listener and every session. */
    public synchronized void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        dropSessions();
    }

    /** Closes the open sessions; the listener stays. */
    public void dropSessions() {
        for (Socket socket : sessions) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The server's clock runs this far ahead of the system clock (clock results). */
    public void setClockOffset(long offsetMs) {
        clockOffsetMs = offsetMs;
    }

    /** The next n submitted PDUs are refused (PduAck Status 1) and not kept. */
    public void refuseSubmittals(int n) {
        refuseSubmittals = n;
    }

    /** Queues a PDU for the unit; a CmuMessage without a GMN gets the next one. */
    public void deliver(AapPduClass pdu) {
        if ((pdu instanceof AapPduCmuMessage) && !((AapPduCmuMessage) pdu).Flags1.HasGmn.isSet()) {
            ((AapPduCmuMessage) pdu).Gmn.setNumber(gmn.incrementAndGet());
        }
        outbox.add(pdu);
    }

    /** PDUs queued for the unit and not yet acknowledged. */
    public int pending() {
        return outbox.size();
    }

    /** The PDUs the unit submitted and the server accepted, in order. */
    public List<AapPduClass> inbox() {
        return new ArrayList<>(inbox);
    }

    /** How many packets of this type the server received. */
    public int count(int packetType) {
        int n = 0;
        for (Integer type : received) {
            if (type.intValue() == packetType) {
                n++;
            }
        }
        return n;
    }

    /** The position of the last LastLocationReport, or null. */
    public AapFieldPosition getLastLocation() {
        return lastLocation;
    }

    /** The FTP server the transfer sessions point at: its port, user, password and home folder. */
    public void setFtp(int port, String user, String password, File home) {
        ftpPort = port;
        ftpUser = user;
        ftpPassword = password;
        ftpHome = home;
    }

    /** A download session for an incoming out-of-band message: the file is in the FTP home. */
    public void registerDownload(long sessionId, String fileName) {
        downloads.put(Long.valueOf(sessionId), fileName);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                sessions.add(socket);
                Thread session = new Thread(() -> serve(socket), "CommServerStandIn-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One session: answers each packet until SignOff, a refusal, a bad packet or a closed socket. */
    private void serve(Socket socket) {
        Session session = new Session();
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                AapPckClass packet = AapPckClass.createNew(CellularSender.readFrame(in));
                int type = packet.PacketType.getValue().intValue();
                received.add(Integer.valueOf(type));
                AapPckClass answer = (session.signedOn || (type == 10)) ? answer(session, packet) : null;
                if (answer == null) {
                    break;
                }
                session.sequence = (session.sequence + 1) & AapPckClass.MAX_SEQUENCE_NUMBER;
                answer.SequenceNumber.setNumber(session.sequence);
                answer.DateTimeTrans.setValue(now());
                if (answer instanceof AapPckReturnMessage) {
                    session.lastReturnSeq = session.sequence;
                }
                CellularSender.writeFrame(out, answer.format());
                if ((type == 20) || !session.signedOn) {
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // closed by the unit, or a packet the protocol does not allow
        } finally {
            sessions.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private AapPckClass answer(Session session, AapPckClass packet) {
        switch (packet.PacketType.getValue().intValue()) {
            case 10:
                return signOn(session, (AapPckSignOn) packet);
            case 120:
                AapPckSyncClockResponse clock = new AapPckSyncClockResponse();
                clock.SyncPayload.setValue(clockResult(((AapPckSyncClockRequest) packet).SyncPayload.getRecord()));
                return clock;
            case 410:
                return submittal((AapPckMessageSubmittal) packet);
            case 210:
                return returnMessage(session, (AapPckGetMessage) packet);
            case 610:
                lastLocation = ((AapPckLastLocationReport) packet).Position.getRecord();
                return new AapPckLastLocationReportAck();
            case 20:
                AapPckSignOffAck signOff = new AapPckSignOffAck();
                signOff.ReceivedSeqNumber.setNumber(((AapPckSignOff) packet).SequenceNumber.getValue().intValue());
                return signOff;
            case 810:
                return transfer((AapPckTransferSessionControl) packet);
            default:
                return null;
        }
    }

    private AapPckSignOnAck signOn(Session session, AapPckSignOn request) {
        AapPckSignOnAck ack = new AapPckSignOnAck();
        AapFieldAuthTypeReqClearText auth = request.AuthPayload.getRecord();
        session.signedOn = auth.UcAddress.getNumericAddr() == unitId;
        ack.Status.setNumber(session.signedOn ? 0 : 1);
        ack.ReceivedSeqNumber.setNumber(request.SequenceNumber.getValue().intValue());
        ack.ReceivedPacketTime.setValue(request.DateTimeTrans.getValue());
        ack.PacketFamily.setNumber(1);
        ack.MaxPacketSize.setNumber(CellularSender.MAX_FRAME_LENGTH);
        if (request.Flags1.syncTypePresent.isSet()) {
            ack.Flags1.syncPresent.set(true);
            ack.Flags2.syncTypePresent.set(true);
            ack.SyncPayload.setValue(clockResult(request.SyncPayload.getRecord()));
        }
        return ack;
    }

    private AapFieldSyncClockResSimple clockResult(AapFieldSyncClockReqSimple request) {
        AapFieldSyncClockResSimple result = new AapFieldSyncClockResSimple();
        result.OriginateTime.setValue(request.OriginateTime.getValue());
        result.ReceivedTime.setValue(now());
        result.TransmissionTime.setValue(now());
        return result;
    }

    private AapPckMessageSubmittalAck submittal(AapPckMessageSubmittal request) {
        AapPckMessageSubmittalAck ack = new AapPckMessageSubmittalAck();
        for (int i = 0; i < request.PduList.size(); i++) {
            AapFieldRecPduAck pduAck = new AapFieldRecPduAck();
            if (refuseSubmittals > 0) {
                refuseSubmittals--;
                pduAck.Status.setNumber(1);
            } else {
                pduAck.Gmn.setNumber(gmn.incrementAndGet());
                inbox.add(request.PduList.get(i));
            }
            ack.PduAckList.add(pduAck);
        }
        return ack;
    }

    private AapPckReturnMessage returnMessage(Session session, AapPckGetMessage request) {
        if ((session.lastReturnSeq != 0) && (request.PreviousSeqNumber.getValue().intValue() == session.lastReturnSeq)) {
            Set<AapPduClass> acked = Collections.newSetFromMap(new IdentityHashMap<>());
            acked.addAll(session.carried);
            outbox.removeIf(acked::contains);
        }
        AapPckReturnMessage answer = new AapPckReturnMessage();
        session.carried = new ArrayList<>(outbox);
        for (AapPduClass pdu : session.carried) {
            answer.PduList.addPdu(pdu, 0L);
        }
        return answer;
    }

    /**
     * statusBits 1 opens an upload (new session, a file name of its own in the FTP home), 2 ends
     * it (Status 0 when the MD5 matches the uploaded file), 3 opens a registered download (with
     * the file's MD5), 4 ends it.
     */
    private AapPckTransferSessionControlAck transfer(AapPckTransferSessionControl request) {
        AapPckTransferSessionControlAck ack = new AapPckTransferSessionControlAck();
        int bits = request.Flags1.statusBits.get();
        ack.Flags1.statusBits.set(bits);
        long sessionId = request.SessionId.getValue().longValue();
        String file = null;
        int status = 0;
        if (bits == 1) {
            sessionId = sessionIds.incrementAndGet();
            file = "upload-" + sessionId + ".bin";
            uploads.put(Long.valueOf(sessionId), file);
        } else if (bits == 3) {
            file = downloads.get(Long.valueOf(sessionId));
        } else if ((bits == 2) && (request.Status.getValue().intValue() == 0)) {
            String uploaded = uploads.get(Long.valueOf(sessionId));
            File path = uploaded == null || ftpHome == null ? null : new File(ftpHome, uploaded);
            status = path != null && path.isFile()
                    && Arrays.equals(CodecUtils.md5(path.getPath()), (byte[]) request.Md5Hash.getValue()) ? 0 : 1;
        }
        if (((bits == 1) || (bits == 3)) && ((file == null) || (ftpHome == null))) {
            status = 1;
        }
        ack.Status.setNumber(status);
        if (((bits == 1) || (bits == 3)) && (status == 0)) {
            ack.SessionId.setNumber(sessionId);
            ack.Username.setText(ftpUser);
            ack.Password.setText(ftpPassword);
            ack.URL.setText("ftp://127.0.0.1:" + ftpPort + "/" + file);
            if (bits == 3) {
                ack.Md5Hash.setValue(CodecUtils.md5(new File(ftpHome, file).getPath()));
            }
        }
        return ack;
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffsetMs);
    }

    /** State of one connection. */
    private static final class Session {
        volatile boolean signedOn;
        int sequence;
        int lastReturnSeq;
        List<AapPduClass> carried = new ArrayList<>();
    }

    /** java ... unnamed.CommServerStandIn unitId [port]: serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        CommServerStandIn server = new CommServerStandIn(Long.parseLong(args[0]))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Comm server stand-in for unit " + args[0] + " on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
