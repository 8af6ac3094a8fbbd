/*
 * Drives the local websocket server through the shared client: stopping and restarting it, storing
 * forward messages from SEND_MESSAGE and SEND_FILE_MESSAGE, answering count, list, read, delete
 * and reset requests from the database, and pushing service events to the client as notifications.
 * Rows are seeded through DaoFactory with incoming and read back by code with message;
 * LocalServerRulesTest uses both helpers too. Replies are checked field by field: param1 names the
 * command or the kind of frame, param2 often holds the stored code, and param3 and param4 hold the
 * text or the result.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.integrationHttp.objects.ObservableUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local websocket server on 8081, its message commands and its notifications. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest extends ServerTestBase {

    @Test
    public void serverServesFromStartUntilStopped() throws Exception {
        // ServerTestBase leaves the server started and listening before each test.
        assertTrue(server.isRunning() && server.isListening());
        JsonObject reply = client.requestJson("{\"param1\":\"REQ_GET_CURRENT_DATE\"}");
        assertEquals("REQ_GET_CURRENT_DATE", reply.get("param2").getAsString());

        // Only after both stop and release must the port refuse a new connection; WsClient.connect
        // reports the refusal as an ExecutionException.
        server.stop();
        server.release();
        assertFalse(server.isListening());
        try {
            WsClient.connect().close();
            fail("the port is still open");
        } catch (ExecutionException expected) {
            // refused
        }

        // What the service does on its next start
        assertTrue(!server.isRunning() || !server.isListening());
        // A restart needs the context first and then startServer, and it needs a newly connected
        // client.
        Application app = RuntimeEnvironment.getApplication();
        server.startWithContext(app);
        server.startServer();
        client = WsClient.connect();
        // The earlier reply shows the command echoed in param2; here param1 must read REQUEST on
        // the restarted server.
        assertEquals("REQUEST", client.requestJson("{\"param1\":\"REQ_GET_CURRENT_DATE\"}").get("param1").getAsString());
    }

    @Test
    public void sendMessageStoresAForwardMessageAndTellsTheService() throws Exception {
        List<Long> reloads = new ArrayList<>();
        // The event 1 listener records each key it gets; the last assertion expects exactly one,
        // the new message's code.
        service.addListener(1, (event, key, value, text, extra) -> reloads.add(key));

        JsonObject param2 = new JsonObject();
        // The message goes in as a JSON string under param2.message, not as a nested object.
        param2.addProperty("message", "{\"subject\":\"Hi\",\"body\":\"Olá\",\"subtype\":0}");
        JsonObject reply = client.requestJson(WsClient.frame("SEND_MESSAGE", param2));
        assertEquals("SEND_MESSAGE", reply.get("param1").getAsString());
        assertEquals("Message Received.", reply.get("param3").getAsString());
        BusMessage row = message(Long.parseLong(reply.get("param2").getAsString()));
        assertTrue(row.getIsForward());
        assertEquals(Integer.valueOf(1), row.getNumMsgStatus());
        // The body is decoded as UTF-8, so the non-ASCII character must survive the round trip.
        assertEquals("Olá", new String(row.getBody(), StandardCharsets.UTF_8));
        assertEquals(List.of(row.getCode()), reloads);

        // Subtype 9 with this body is refused with the error text in param2 and no param3, and the
        // row count below shows no second row was written.
        param2.addProperty("message", "{\"body\":\"x\",\"subtype\":9}");
        assertEquals("{\"param1\":\"SEND_MESSAGE\",\"param2\":\"Invalid message subtype and body combination.\"}",
                client.request(WsClient.frame("SEND_MESSAGE", param2)));
        assertEquals(1, TestDb.count(session, "Message_MSG"));
    }

    @Test
    public void fileSentInChunksIsJoinedAndTheMessagePointsAtIt() throws Exception {
        // 5000 seeded random bytes are split 3000 + 2000 over two chunks, each sent without
        // reading a reply.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        String message = "{\"subject\":\"file\",\"subtype\":1,\"outOfBandFilename\":\"report.bin\"}";
        client.send(chunk(message, 2, 0, Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, 0, 3000))));
        client.send(chunk(message, 2, 1, Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, 3000, 5000))));
        // The closing chunk, number 2 of 2 with empty data, is the only one whose reply is read.
        JsonObject reply = client.requestJson(chunk(message, 2, 2, ""));

        assertEquals("SEND_FILE_MESSAGE", reply.get("param1").getAsString());
        assertEquals("Message Received.", reply.get("param3").getAsString());
        BusMessage row = message(Long.parseLong(reply.get("param2").getAsString()));
        assertTrue(row.getIsOutOfBandMessage());
        assertEquals(Integer.valueOf(1), row.getOutOfBandNumMsgStatus());
        assertTrue(row.getIsForward());
        File file = new File(row.getOutOfBandFilename());
        // Only the name report.bin is kept, placed directly in the app's files folder.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.bin"), file);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void messageRequestsAnswerFromTheDatabase() throws Exception {
        // Two unread incoming rows plus a forward row with status 1; the count of 2 below shows
        // the forward row is left out under these arguments.
        long first = incoming("one");
        long second = incoming("two");
        BusMessage sent = new BusMessage();
        sent.setIsForward(true);
        sent.setNumMsgStatus(1);
        DaoFactory.messages().insert(sent);

        assertEquals(2, client.requestJson(WsClient.frame("REQ_MESSAGE_COUNT", false, 3)).get("param4").getAsInt());

        // The list arrives in param4 with the first inserted row first, carrying both its body and
        // its code.
        JsonArray list = client.requestJson(WsClient.frame("REQ_MESSAGE_LIST", 0, false, 3)).getAsJsonArray("param4");
        assertEquals(2, list.size());
        assertEquals("one", list.get(0).getAsJsonObject().get("body").getAsString());
        assertEquals(first, list.get(0).getAsJsonObject().get("code").getAsLong());
        // Listing also stamps a delivery time on the listed row.
        assertNotNull("reading stamps the delivery", message(first).getDeliveryTime());

        // Marking as read echoes "msgCode:" plus the code in param3 and stamps that row's delivery
        // time too.
        JsonObject read = client.requestJson(WsClient.frame("REQ_MESSAGE_SET_AS_READ", second));
        assertEquals("msgCode:" + second, read.get("param3").getAsString());
        assertEquals("OK", read.get("param4").getAsString());
        assertNotNull(message(second).getDeliveryTime());

        // Deleting the first row leaves the other two; REQ_RESET_DATABASE then empties the table.
        assertEquals("OK", client.requestJson(WsClient.frame("REQ_MESSAGE_DELETE", first)).get("param4").getAsString());
        assertEquals(2, TestDb.count(session, "Message_MSG"));
        assertEquals("OK", client.requestJson(WsClient.frame("REQ_RESET_DATABASE")).get("param4").getAsString());
        assertEquals(0, TestDb.count(session, "Message_MSG"));
    }

    @Test
    public void statusChangesAndNewMessagesReachTheClient() throws Exception {
        // A first answer: the connection is open and registered
        client.request("{\"param1\":\"REQ_GET_CURRENT_DATE\"}");

        // Event 22 with key 41 and value 6 is pushed as a NOTIFICATION: the event as a string in
        // param2, the value in param3 and the key in param4.
        service.send(22, 41L, 6L, "0", null);
        assertEquals("{\"param1\":\"NOTIFICATION\",\"param2\":\"22\",\"param3\":6,\"param4\":41}", client.next());

        // For a stored incoming row, the same event also brings ObservableUtil's message count to
        // 1.
        long code = incoming("new");
        service.send(22, code, 3L, "0", null);
        JsonObject note = client.nextJson();
        assertEquals(3, note.get("param3").getAsInt());
        assertEquals(code, note.get("param4").getAsLong());
        assertEquals(1, ObservableUtil.INSTANCE.getMessageCount());
    }

    /**
     * Builds a SEND_FILE_MESSAGE frame with every chunk field named inside a param2 object;
     * LocalServerRulesTest passes the same values as positional arguments instead.
     */
    private static String chunk(String message, int total, int number, String data) {
        JsonObject param2 = new JsonObject();
        param2.addProperty("message", message);
        param2.addProperty("totalChunks", total);
        param2.addProperty("chunkNumber", number);
        param2.addProperty("data", data);
        return WsClient.frame("SEND_FILE_MESSAGE", param2);
    }

    /** A message received from the server, not read yet (status 3). */
    static long incoming(String body) {
        BusMessage message = new BusMessage();
        message.setIsForward(false);
        message.setNumMsgStatus(3);
        message.setNumMsgPriority(1);
        message.setIsOutOfBandMessage(false);
        message.setSubtype(0);
        message.setBody(body.getBytes(StandardCharsets.UTF_8));
        DaoFactory.messages().insert(message);
        // The code is read after insert, which fills it in.
        return message.getCode();
    }

    static BusMessage message(long code) {
        BusMessage filter = new BusMessage();
        filter.setCode(code);
        // Selects by code and takes the first row, so an unknown code makes get(0) throw.
        return DaoFactory.messages().select(filter, false).get(0);
    }
}
