package unnamed;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import br.com.dormevex.integrationHttp.objects.NanoSendMessageNotification;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the local server started as the service starts it (and wired as the service's
 * start-up does), and a websocket client of it (the JDK's) that collects the text frames it gets.
 */
final class WsClient implements WebSocket.Listener {

    static final String WS_URL = "ws://127.0.0.1:8081/";

    static final Gson GSON = new Gson();

    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final StringBuilder partial = new StringBuilder();
    private WebSocket socket;

    /** The server on 8081 over the test database, with the start-up wiring of MobileCommStarter. */
    static NanoServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port must match WS_URL.
        NanoServer server = new NanoServer(8081);
        server.startWithContext(app);
        server.startServer();
        NanoSendMessageNotification.INSTANCE.notifyMessages(app.getFilesDir().getAbsolutePath() + "/", app);
        return server;
    }

    static void stopServer(NanoServer server) {
        if (server != null) {
            server.stop();
            server.release();
        }
    }

    static WsClient connect() throws Exception {
        WsClient client = new WsClient();
        // The client is its own listener; if the handshake does not finish within 5 s, get throws
        // TimeoutException.
        client.socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create(WS_URL), client).get(5, TimeUnit.SECONDS);
        return client;
    }

    /** A frame {"param1": command, "param2": {"param1": args[0], ...}}. */
    static String frame(String command, Object... args) {
        JsonObject param2 = new JsonObject();
        for (int i = 0; i < args.length; i++) {
            // Arguments are numbered from 1: frame("X", 5, "a") gives
            // {"param1":"X","param2":{"param1":5,"param2":"a"}}.
            param2.add("param" + (i + 1), GSON.toJsonTree(args[i]));
        }
        return frame(command, param2);
    }

    static String frame(String command, JsonObject param2) {
        JsonObject frame = new JsonObject();
        frame.addProperty("param1", command);
        frame.add("param2", param2);
        return frame.toString();
    }

    void send(String text) {
        // The JDK WebSocket allows only one send in progress at a time, so join waits until this
        // one completes before another can start.
        socket.sendText(text, true).join();
    }

    /** The next frame, waiting up to 10 s. */
    String next() throws InterruptedException {
        String frame = frames.poll(10, TimeUnit.SECONDS);
        // A null result means nothing arrived within 10 s, and the test fails here.
        assertNotNull("no frame from the server", frame);
        return frame;
    }

    String request(String text) throws InterruptedException {
        send(text);
        return next();
    }

    JsonObject requestJson(String text) throws InterruptedException {
        return JsonParser.parseString(request(text)).getAsJsonObject();
    }

    /** The reply to a request that also brings a notification, in either order. */
    JsonObject requestWithNotification(String text) throws InterruptedException {
        JsonObject first = requestJson(text);
        JsonObject second = nextJson();
        // Both frames are always consumed. The reply is the one whose param1 is "REQUEST"; if the
        // first is not, the second is returned unchecked.
        return "REQUEST".equals(first.get("param1").getAsString()) ? first : second;
    }

    JsonObject nextJson() throws InterruptedException {
        return JsonParser.parseString(next()).getAsJsonObject();
    }

    /** Frames came that were not read yet. */
    boolean hasPending() {
        // This only reflects the moment of the call; frames can still arrive afterwards.
        return !frames.isEmpty();
    }

    void close() {
        if (socket != null) {
            // abort drops the connection without a closing handshake.
            socket.abort();
        }
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // A text message can come in several parts; only the part marked last completes it and
        // queues it.
        partial.append(data);
        if (last) {
            frames.add(partial.toString());
            partial.setLength(0);
        }
        // The JDK delivers only as many messages as requested, so without this no later onText
        // call would come.
        webSocket.request(1);
        // Null lets the JDK reuse data at once; its content has already been copied into partial.
        return null;
    }
}
