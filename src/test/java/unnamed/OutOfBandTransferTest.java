/*
 * Drives out-of-band file transfers end to end. Each transfer test queues a message in the comm
 * core's message queue and hands the core a TransferRequest for it. It then runs one pass of the
 * transfer task's doWork and checks the FTP server's home folder, the local data folder and the
 * message row reloaded from the database. setUp starts a local FTP server and points the data path
 * into the app's files folder; tearDown stops the server and closes the test database. The
 * remaining tests drive FtpClient directly, against that server or against a scripted socket
 * server.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * File messages, the transfer task's side: requests handed to it as the session hands them (the queue's
 * own message, the server's URL, user, password and MD5), against a real FTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OutOfBandTransferTest {

    /**
     * A fresh comm core for each test; its message queue and its outOfBandTransfer task are what
     * the tests drive.
     */
    private CommManager core;
    private FtpHost ftp;
    private File dataPath;
    /**
     * Key and value of each event the listener registered under 22 receives. A copy-on-write list
     * lets the listener append while a test reads the last entry, with no extra lock.
     */
    private final List<long[]> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestDb.open();
        ServiceSettings.load();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        dataPath = new File(files, "data");
        // Received files are expected under this folder (see the download test), so the setting is
        // made before the core is built.
        ServiceSettings.DATA_PATH.setValue(dataPath.getAbsolutePath() + File.separator);
        // Started on port 0, so no test assumes a fixed port; the port is read back through url
        // and getPort.
        ftp = FtpHost.start(new File(files, "ftp-home"), "unit", "pw", 0);
        core = new CommManager("x");
        // Records each event as {key, value}; the MD5 test expects the last one to be the message
        // code and its final status.
        ServerConnection.addClientListener(22, (event, key, value, text, extra) -> events.add(new long[] {key, value}));
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order: listeners first, then the server, the settings listeners
        // and the database.
        ServerConnection.removeClientListeners(22);
        ftp.stop();
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeded with the size, so the same size always yields the same bytes and a failing run
        // repeats exactly.
        new Random(size).nextBytes(data);
        return data;
    }

    /** A forward file message as the service queues it (CommFacade.sendMessage). */
    private BusMessage forward(File file) {
        BusMessage message = new BusMessage();
        message.setIsForward(true);
        message.setIsOutOfBandMessage(true);
        // Out-of-band status 1 is the starting point the tests assert on: queueing a request moves
        // it to 2, and a finished transfer moves it to 3.
        message.setOutOfBandNumMsgStatus(1);
        message.setOutOfBandFilename(file.getAbsolutePath());
        message.setNumMsgStatus(1);
        message.setNumMsgPriority(1);
        message.setSubtype(0);
        message.setTransmissionChannel(16);
        message.setTransmissionType(0);
        message.setLastStatusTime(Clock.now());
        // Saved into the queue, so the object the session later finds is this very instance.
        core.getMessageQueue().saveMessage(message);
        return message;
    }

    /** An incoming file message as the session stores it (status 7, out-of-band status 1). */
    private BusMessage incoming(long gmn) {
        BusMessage message = new BusMessage();
        message.setGmn(gmn);
        message.setIsOutOfBandMessage(true);
        // Session id is 500 plus the GMN, for example 541 for GMN 41, so each incoming message
        // gets its own id.
        message.setOutOfBandSessionId(500L + gmn);
        message.setSubtype(0);
        message.setNumMsgPriority(1);
        // Incoming rows take the sendMessage path; the test fails at once if the queue refuses the
        // message.
        assertTrue(core.getMessageQueue().sendMessage(message));
        return message;
    }

    /**
     * md5 is null where a test does not check content, and the server file's digest where it does.
     */
    private TransferRequest request(BusMessage message, String file, byte[] md5) {
        TransferRequest request = new TransferRequest();
        request.setMessage(message);
        request.setUrl(ftp.url(file));
        request.setUser(ftp.user);
        request.setPassword(ftp.password);
        request.setMd5(md5);
        // Queueing moves the message's out-of-band status from 1 to 2. The caller may still change
        // the returned request, as the login case does with its password.
        core.queueMessageUpdate(request);
        return request;
    }

    private static BusMessage stored(BusMessage message) {
        BusMessage pattern = new BusMessage();
        pattern.setCode(message.getCode());
        // Reloads the row by code, so asserts see what was persisted rather than the in-memory
        // object the task changed; the first match is taken.
        return (BusMessage) DaoFactory.messages().selectAll(pattern, false).get(0);
    }

    private int queued() {
        // Reads under the queue's own lock, the same lock the test takes when it clears the queue.
        synchronized (core.outOfBandTransfer.queue) {
            return core.outOfBandTransfer.queue.size();
        }
    }

    @Test
    public void forwardFileIsUploadedByteIdentical() throws Exception {
        byte[] data = bytes(70000);
        File local = new File(dataPath, "photo.jpg");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), data);
        BusMessage message = forward(local);
        // The session takes the queue's own object.
        assertSame(message, core.findOutOfBandMessage());

        // Upload request with no MD5; on the server the file is named photo.jpg.
        request(message, "photo.jpg", null);
        // Queued but not yet run: the in-memory status is already 2.
        assertEquals(Integer.valueOf(2), message.getOutOfBandNumMsgStatus());
        // A single pass sends the file. Afterwards the server copy must match byte for byte, the
        // stored status must be 3 and the queue must be empty.
        core.outOfBandTransfer.doWork();

        assertArrayEquals(data, Files.readAllBytes(new File(ftp.home, "photo.jpg").toPath()));
        assertEquals(Integer.valueOf(3), stored(message).getOutOfBandNumMsgStatus());
        assertEquals(0, queued());
    }

    @Test
    public void incomingFileIsDownloadedUnderItsCodeAndChecked() throws Exception {
        byte[] data = bytes(50000);
        File remote = new File(ftp.home, "report.pdf");
        Files.write(remote.toPath(), data);
        BusMessage message = incoming(41L);

        // The MD5 is taken from the server's own file, so the downloaded copy passes the check.
        request(message, "report.pdf", CodecUtils.md5(remote.getAbsolutePath()));
        core.outOfBandTransfer.doWork();

        // Downloads land in Received/<code padded to six digits>/<name>; code 7 would give
        // Received/000007/report.pdf.
        File local = new File(dataPath, "Received/" + String.format("%06d", message.getCode()) + "/report.pdf");
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        BusMessage row = stored(message);
        assertEquals(Integer.valueOf(3), row.getOutOfBandNumMsgStatus());
        // The stored file name is replaced by the local path of the download; both sides go
        // through getAbsolutePath before they are compared.
        assertEquals(local.getAbsolutePath(), new File(row.getOutOfBandFilename()).getAbsolutePath());
    }

    @Test
    public void failuresEndInTheTaskCodes() throws Exception {
        // Final codes at once.
        BusMessage missing = forward(new File(dataPath, "gone.bin"));
        // The local file was never written, so the upload ends at -5561 on its first pass, with no
        // retry.
        request(missing, "gone.bin", null);
        core.outOfBandTransfer.doWork();
        assertEquals(Integer.valueOf(-5561), stored(missing).getOutOfBandNumMsgStatus());

        // A limit of 1000 and a 1001-byte file puts it one byte over, so the task refuses with
        // -5531 and nothing reaches the server.
        ServiceSettings.OUT_OF_BAND_MAX_FILE_SIZE.setValue(1000L);
        File big = new File(dataPath, "big.bin");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), bytes(1001));
        BusMessage tooBig = forward(big);
        request(tooBig, "big.bin", null);
        core.outOfBandTransfer.doWork();
        assertEquals(Integer.valueOf(-5531), stored(tooBig).getOutOfBandNumMsgStatus());
        assertFalse(new File(ftp.home, "big.bin").exists());

        BusMessage escape = incoming(42L);
        // A name that climbs out of the receive folder ends at -5599, and nothing is written
        // beside Received.
        request(escape, "../escaped.bin", null);
        core.outOfBandTransfer.doWork();
        assertEquals(Integer.valueOf(-5599), stored(escape).getOutOfBandNumMsgStatus());
        assertFalse(new File(dataPath, "Received/escaped.bin").exists());
        // All three final failures have left the queue.
        assertEquals(0, queued());

        // A refused login is retried: the request stays at the head.
        Files.write(new File(ftp.home, "ok.bin").toPath(), bytes(10));
        BusMessage refused = incoming(43L);
        TransferRequest login = request(refused, "ok.bin", null);
        // Changes the queued request itself, so the task logs in with the wrong password.
        login.setPassword("wrong");
        core.outOfBandTransfer.doWork();
        // A refused login counts one retry, keeps the request queued and leaves the in-memory
        // status at 2.
        assertEquals(1, queued());
        assertEquals(1, login.getRetryCount());
        assertEquals(Integer.valueOf(2), refused.getOutOfBandNumMsgStatus());
        synchronized (core.outOfBandTransfer.queue) {
            // Removes the retrying request so the next case is alone at the head of the queue.
            core.outOfBandTransfer.queue.clear();
        }

        // A wrong MD5 is retried each pass; the ninth pass gives up with -5599 and tells the apps.
        BusMessage corrupt = incoming(44L);
        // This MD5 does not match ok.bin, so every download fails its check.
        request(corrupt, "ok.bin", new byte[16]);
        for (int pass = 1; pass <= 8; pass++) {
            core.outOfBandTransfer.doWork();
            assertEquals(1, queued());
        }
        // On the ninth pass the request leaves the queue, the row ends at -5599, and the last
        // listener event carries the code and -5599.
        core.outOfBandTransfer.doWork();
        assertEquals(0, queued());
        assertEquals(Integer.valueOf(-5599), stored(corrupt).getOutOfBandNumMsgStatus());
        long[] last = events.get(events.size() - 1);
        assertEquals(corrupt.getCode().longValue(), last[0]);
        assertEquals(-5599L, last[1]);
    }

    private static FtpClient ftpClient(int port, String user, String password, boolean passive) {
        FtpClient client = new FtpClient();
        client.setHost("127.0.0.1");
        client.setPort(port);
        client.setPassive(passive);
        assertTrue(client.login(user, password));
        return client;
    }

    @Test
    public void multiLineRepliesAreReadToTheirLastLine() {
        FtpClient client = ftpClient(ftp.getPort(), ftp.user, ftp.password, true);
        // FEAT is answered over several lines. The 200 for NOOP shows the client read the whole
        // FEAT reply, instead of taking a leftover FEAT line as the NOOP answer.
        assertEquals(211, client.sendCommand("FEAT"));
        assertEquals(200, client.sendCommand("NOOP"));
    }

    @Test
    public void aDownloadWithoutResumeReplacesALongerLocalFile() throws Exception {
        byte[] data = bytes(100);
        Files.write(new File(ftp.home, "new.bin").toPath(), data);
        File local = new File(dataPath, "new.bin");
        local.getParentFile().mkdirs();
        // Checked once with a passive data connection and once with an active one.
        for (boolean passive : new boolean[] {true, false}) {
            // The local file is 300 bytes and the remote one 100. Without resume, the result must
            // be exactly the 100 remote bytes, not those bytes followed by the old tail.
            Files.write(local.toPath(), bytes(300));
            assertTrue(ftpClient(ftp.getPort(), ftp.user, ftp.password, passive)
                    .download("new.bin", local.getAbsolutePath(), false));
            assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        }
    }

    @Test
    public void activeTransfersEndAtATransientRefusal() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // Scripted server: it greets with 220 and sends one reply per line read. USER gets
            // 331, RETR and STOR get 450, and anything else gets 200.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    out.printf("220 ready\r\n");
                    for (String line; (line = in.readLine()) != null; )
                        out.printf(line.startsWith("USER") ? "331 password\r\n"
                                : line.startsWith("RETR") || line.startsWith("STOR") ? "450 busy\r\n" : "200 ok\r\n");
                } catch (IOException e) {
                }
            }).start();
            // Active mode, in which FTP has the server open the data connection back to the
            // client. After a 450 that connection never comes, so the client must stop waiting on
            // its own.
            FtpClient client = ftpClient(server.getLocalPort(), "unit", "pw", false);
            File local = new File(dataPath, "busy.bin");
            local.getParentFile().mkdirs();
            Files.write(local.toPath(), bytes(10));
            // Run on another thread with a 10-second limit, so a client that kept waiting fails by
            // timeout instead of hanging the run; both calls must return false.
            assertFalse(CompletableFuture.supplyAsync(() -> client.download("busy.bin", local.getPath(), false))
                    .get(10, TimeUnit.SECONDS));
            assertFalse(CompletableFuture.supplyAsync(() -> client.upload("busy.bin", local.getPath(), false))
                    .get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void transfersInFlightGoBackToPendingOnRestart() {
        BusMessage message = incoming(45L);
        request(message, "any.bin", null);
        assertEquals(Integer.valueOf(2), message.getOutOfBandNumMsgStatus());
        // The status is stored as the task leaves it when the process ends mid-transfer.
        core.getMessageQueue().updateMessage(message, null, 2, null, null, null, null, null, null, null,
                message.getMessageId(), null);
        assertEquals(Integer.valueOf(2), stored(message).getOutOfBandNumMsgStatus());

        // Building a new core is the restart: its construction puts the stored status 2 back to 1.
        CommManager restarted = new CommManager("x");

        assertEquals(Integer.valueOf(1), stored(message).getOutOfBandNumMsgStatus());
        // The message the session would pick next now shows the pending status 1.
        assertEquals(Integer.valueOf(1), restarted.findOutOfBandMessage().getOutOfBandNumMsgStatus());
    }
}
