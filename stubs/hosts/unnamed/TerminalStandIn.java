package unnamed;

import br.com.dormevex.jatprotocols.aomip.AomipControlResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMessageTransmissionResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageTransmitRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the on-board terminal (the external device SatelliteSender talks to): a TCP server on
 * 127.0.0.1 serving one connection at a time, speaking SLIP-framed AOMIP with the app's own
 * AomipPacket classes. It keeps a real message queue:
 * <ul>
 * <li>text (7) or binary (8) transmit request: the message gets the next number (1-255) and is
 * queued; answer: message transmission response (108) whose status byte is that number;</li>
 * <li>message status request (19) for the number in its sequence byte: "queued" (119, report flag
 * clear) until the message is released, then "sent" (report flag set) once, then error 17;</li>
 * <li>message request (24) for that number: the message (110) with its send time, or error 17;</li>
 * <li>anything else: error 1. Errors are control responses (100) with the error flag and the code
 * as message number.</li>
 * </ul>
 * main(port) runs it alone, releasing each message when it is first asked about.
 */
public class TerminalStandIn implements AutoCloseable {

    /** A message in the terminal's queue. */
    public static final class Queued {
        public final int number;
        public final int packetType;
        public final String text;
        public final Date received = new Date();
        volatile boolean released;

        Queued(int number, int packetType, String text) {
            this.number = number;
            this.packetType = packetType;
            this.text = text;
        }
    }

    private final ServerSocket server;
    private final Map<Integer, Queued> queue = new LinkedHashMap<>();
    private final List<Queued> received = new ArrayList<>();
    private final boolean autoRelease;
    private int lastNumber;
    private volatile Socket client;

    public TerminalStandIn(int port, boolean autoRelease) throws IOException {
        this.server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        this.autoRelease = autoRelease;
        Thread thread = new Thread(this::serve, "TerminalStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Every message transmitted to the terminal so far, oldest first. */
    public synchronized List<Queued> received() {
        return new ArrayList<>(received);
    }

    /** Waits until a text message arrived or the time is up; the first one, or null. */
    public synchronized Queued awaitText(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            for (Queued message : received) {
                if (message.text != null) {
                    return message;
                }
            }
            wait(Math.max(1L, end - System.currentTimeMillis()));
        }
        return null;
    }

    /** The message went out over the air: its next status request answers "sent". */
    public synchronized void release(int number) {
        Queued message = queue.get(number);
        if (message != null) {
            message.released = true;
        }
    }

    public boolean isConnected() {
        Socket s = client;
        return s != null && !s.isClosed();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                client = s;
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                while (true) {
                    byte[] frame = SatelliteSender.readFrame(in);
                    AomipPacket request = AomipPacket.create(AomipPacket.readPacketType(frame, false));
                    request.deserialize(frame);
                    AomipPacket answer = answer(request);
                    answer.setSequenceNumber(request.getSequenceNumber());
                    out.write(answer.serialize());
                    out.flush();
                }
            } catch (IOException | RuntimeException e) {
                // The link closed or a frame did not parse: wait for the next connection
            }
        }
    }

    private synchronized AomipPacket answer(AomipPacket request) {
        int number = request.getSequenceNumber();
        Queued message = queue.get(number);
        switch (request.getPacketType()) {
            case 7:
            case 8:
                lastNumber = lastNumber % 255 + 1;
                String text = request instanceof AomipTextMessageTransmitRequest ? ((AomipTextMessageTransmitRequest) request).text : null;
                Queued queued = new Queued(lastNumber, request.getPacketType(), text);
                queue.put(lastNumber, queued);
                received.add(queued);
                notifyAll();
                AomipMessageTransmissionResponse transmitted = new AomipMessageTransmissionResponse();
                transmitted.transmissionStatus = lastNumber;
                return transmitted;
            case 19:
                if (message == null) {
                    return error(17);
                }
                AomipMessageStatusResponse status = new AomipMessageStatusResponse();
                if (message.released || autoRelease) {
                    status.getReport().setBit(status.getReport().flag, true);
                    queue.remove(number);
                }
                return status;
            case 24:
                if (message == null) {
                    return error(17);
                }
                AomipTextMessageResponse data = new AomipTextMessageResponse();
                data.messageId = number;
                data.sentTime = message.received;
                data.text = message.text == null ? "" : message.text;
                return data;
            default:
                return error(1);
        }
    }

    private static AomipPacket error(int code) {
        AomipControlResponse error = new AomipControlResponse();
        error.getStatus().setBit(error.getStatus().error, true);
        error.messageNumber = code;
        return error;
    }

    /** Runs the stand-in on 127.0.0.1 (port from the first argument, 0 = any) until killed. */
    public static void main(String[] args) throws Exception {
        TerminalStandIn terminal = new TerminalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0, true);
        System.out.println("On-board terminal stand-in listening on 127.0.0.1:" + terminal.getPort());
        synchronized (terminal) {
            while (true) {
                terminal.wait();
            }
        }
    }
}
