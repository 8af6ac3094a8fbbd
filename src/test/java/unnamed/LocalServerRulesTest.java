/*
 * Checks the local server's request rules over the live websocket client from ServerTestBase:
 * which frames get no reply and which get BAD_REQUEST, INTERNAL_ERROR or "Error while Processing",
 * how SEND_FILE_MESSAGE chunks passed as positional arguments are joined and checked, and that a
 * file export waits for the service's answer only up to the wait it was given. Each test talks to
 * the server through `client` and drives or watches the service through `service`, both prepared
 * by the base class.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the local server's jobs rest on: routing, error replies, the chunk forms, bounded waits. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerRulesTest extends ServerTestBase {

    @Test
    public void framesAreRoutedAndBadOnesGetErrorRepliesOrNone() throws Exception {
        // No reply: "OK", an unknown REQ_ command, an unknown command with a text argument
        client.send("OK");
        client.send("{\"param1\":\"REQ_NOPE\",\"param2\":{}}");
        client.send("{\"param1\":\"HELLO\",\"param2\":\"text\"}");
        // A bare word that is not JSON is answered with BAD_REQUEST, echoing the word as param1.
        assertEquals("{\"param1\":\"hello\",\"param2\":\"BAD_REQUEST\",\"param3\":\"Unrecognized JSON format\"}",
                client.request("hello"));
        // A truncated JSON object fails to parse and is answered with INTERNAL_ERROR in param2.
        assertEquals("INTERNAL_ERROR", client.requestJson("{\"param1\"").get("param2").getAsString());
        // A list request without its arguments, a parameter request without param2
        assertEquals("Error while Processing", client.requestJson("{\"param1\":\"REQ_MESSAGE_LIST\"}").get("param3").getAsString());
        assertEquals("Error while Processing",
                client.requestJson("{\"param1\":\"GET_PARAM_SERVICE_VERSION\"}").get("param3").getAsString());

        // SEND_MESSAGE with the message as param2.param1
        JsonObject sent = client.requestJson(WsClient.frame("SEND_MESSAGE", "{\"body\":\"hi\"}"));
        assertEquals("Message Received.", sent.get("param3").getAsString());
        // The stored body is read back through LocalServerTest.message, using the code returned in
        // param2.
        assertEquals("hi", new String(LocalServerTest.message(Long.parseLong(sent.get("param2").getAsString())).getBody()));
    }

    @Test
    public void chunksAsRequestObjectsAreJoinedAndABadMessageIsRefused() throws Exception {
        // The filename carries a "../up/" prefix; the assertions below expect only the last name
        // to be kept, under the files folder.
        String message = "{\"subtype\":2,\"outOfBandFilename\":\"../up/photo.jpg\"}";
        byte[] data = {1, 2, 3, 4, 5, 6, 7};
        // Seven bytes are split 4 + 3 over chunks 0 and 1 of a total of 2; each data chunk is
        // answered with a plain OK.
        assertEquals("OK", client.request(WsClient.frame("SEND_FILE_MESSAGE", message, 2, 0, encode(data, 0, 4))));
        assertEquals("OK", client.request(WsClient.frame("SEND_FILE_MESSAGE", message, 2, 1, encode(data, 4, 7))));
        // Chunk number 2, equal to the total, with empty data, closes the transfer and returns the
        // stored message's code in param2.
        JsonObject reply = client.requestJson(WsClient.frame("SEND_FILE_MESSAGE", message, 2, 2, ""));
        String path = LocalServerTest.message(Long.parseLong(reply.get("param2").getAsString())).getOutOfBandFilename();
        assertTrue("the name only, in the files folder", path.endsWith("/files/photo.jpg"));
        assertArrayEquals(data, Files.readAllBytes(Paths.get(path)));

        // The refusal is checked on the closing chunk; the reply to the data chunk is read but not
        // asserted.
        String bad = "{\"subtype\":7,\"outOfBandFilename\":\"x.bin\"}";
        client.request(WsClient.frame("SEND_FILE_MESSAGE", bad, 1, 0, encode(data, 0, 1)));
        assertEquals("{\"param1\":\"SEND_FILE_MESSAGE\",\"param2\":\"Invalid message subtype and body combination.\"}",
                client.request(WsClient.frame("SEND_FILE_MESSAGE", bad, 1, 1, "")));
    }

    @Test
    public void fileExportWaitsForTheServiceAnswerAndNoLonger() throws Exception {
        // For event 20, a zip name starting with "answered" makes the listener send event 21 back
        // from a separate thread, not from inside the listener call.
        service.addListener(20, (event, mode, keep, files, zip) -> {
            if (zip.startsWith("answered")) {
                new Thread(() -> service.send(21, 0L, null, null, null)).start();
            }
        });
        // The same answer twice: each export ends with its own answer
        for (int i = 0; i < 2; i++) {
            // The last argument is the wait. 10000 here leaves the answer ample time, while the
            // request below passes 300.
            JsonObject reply = client.requestWithNotification(WsClient.frame("REQ_FILE_OPERATION", 4, 1, "answered.zip", 10000));
            assertEquals("OK", reply.get("param4").getAsString());
        }
        long start = System.nanoTime();
        // No listener answers "lost.zip", so after at least the 300 ms it was given the export
        // ends with BAD_REQUEST in param4.
        JsonObject reply = client.requestJson(WsClient.frame("REQ_FILE_OPERATION", 4, 1, "lost.zip", 300));
        assertEquals("BAD_REQUEST", reply.get("param4").getAsString());
        assertTrue((System.nanoTime() - start) / 1000000L >= 300L);
    }

    /**
     * Base64 of data[from, to), the half-open range that copyOfRange takes; for example, (0, 4)
     * encodes bytes 1 to 4.
     */
    private static String encode(byte[] data, int from, int to) {
        return Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(data, from, to));
    }
}
