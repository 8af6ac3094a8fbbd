package unnamed

import android.content.Context
import br.com.dormevex.integrationHttp.objects.NanoSendMessageNotification
import br.com.dormevex.integrationHttp.objects.WebsocketObject
import com.google.gson.Gson
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import java.io.IOException

/**
 * The local websocket server the other apps of the phone use (port 8081). Each text frame is a
 * JSON request {"param1": command, "param2": arguments}; its reply, when there is one, goes back
 * on the same connection. Served through the process-wide handler of NanoSendMessageNotification.
 */
class NanoServer(port: Int) : NanoWSD(port) {

    private val gson = Gson()
    private var context: Context? = null

    /**
     * Read on each access, so every server shares the one process-wide handler.
     */
    private val handler: NanoWebsocketHandler
        get() = NanoSendMessageNotification.clientMessageHandler

    /** The notifications' source, registered on each new connection. */
    val messageRepository: MessageRepository
        get() = NanoSendMessageNotification.addActionHandler

    fun isRunning(): Boolean = wasStarted()

    fun isListening(): Boolean = isAlive

    /** Keeps the app context for the handler and, when nothing set it yet, the storage folder. */
    fun startWithContext(ctx: Context) {
        context = ctx
        handler.setContext(ctx)
        // Only the first context sets the storage folder; later ones leave it as it is.
        if (!StorageLocator.isInitialized()) {
            StorageLocator.initialize(ctx.filesDir.absolutePath)
        }
    }

    /** Starts serving; no read timeout, so idle clients stay connected. */
    @Throws(IOException::class)
    fun startServer() {
        // Timeout 0 means no socket read timeout; true runs the listener as a daemon thread, so it
        // doesn't keep the process alive.
        start(0, true)
        StorageLocator.logger.log(1L, "NanoServer listening on port $listeningPort")
    }

    /** Drops the context and the current connection (after stop). */
    fun release() {
        context = null
        // Only drops state; the server itself must already be stopped.
        WebsocketListener.clear()
    }

    override fun openWebSocket(handshake: NanoHTTPD.IHTTPSession): WebSocket = WebsocketListener(handshake, this)

    /** The reply to one text frame, or null when it gets none. */
    fun dispatch(text: String): String? {
        return try {
            val element = JsonParser.parseString(text)
            if (!element.isJsonObject) {
                // A frame that isn't a JSON object, e.g. an array or a number, goes to
                // errorIfNotOk with the raw text.
                return handler.errorIfNotOk(text)
            }
            val json = element.asJsonObject
            val request = gson.fromJson(json, WebsocketObject::class.java)
            val param2 = json.get("param2")
            // A missing param1 makes startsWith throw; the catch below answers with an error.
            val command = request.param1
            // Order matters: the REQ_ prefix is checked before the parameter prefixes and the
            // exact names.
            when {
                command.startsWith("REQ_") -> handler.handleRequest(request, json)
                command.startsWith("GET_PARAM_") || command.startsWith("SET_PARAM_") ->
                    ParamRequestHandler().handleRequest(request, json)
                // A param2 that is missing or not an object throws, and the catch answers with an
                // error.
                command == "SEND_MESSAGE" ->
                    if (param2.asJsonObject.has("message")) handler.handleMessageJson(json)
                    else handler.handleMessageRequest(RequestParser.INSTANCE.parseRequestObject(param2))
                command == "SEND_FILE_MESSAGE" ->
                    if (param2.asJsonObject.has("chunkNumber")) handler.handleChunkFile(json)
                    else handler.handleChunkMessage(RequestParser.INSTANCE.parseRequestObject(param2))
                // Any other command with a primitive param2 is echoed through printJsonString;
                // everything else gets no reply.
                param2 != null && param2.isJsonPrimitive -> handler.printJsonString(param2.asJsonPrimitive)
                else -> null
            }
        } catch (e: Exception) {
            // Every failure, parsing included, is answered with an error built from the frame's
            // text.
            handler.buildErrorResponse(text, e)
        }
    }
}
