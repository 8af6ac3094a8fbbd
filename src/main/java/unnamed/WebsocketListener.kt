package unnamed

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoWSD
import java.io.IOException

/**
 * One websocket client of the local server. The last one opened that is still open gets the
 * service's notifications.
 */
class WebsocketListener(handshake: NanoHTTPD.IHTTPSession, private val server: NanoServer) :
    NanoWSD.WebSocket(handshake) {

    companion object {
        /** The service events pushed to the client as notifications. */
        val ACTIONS = intArrayOf(3, 4, 5, 7, 8, 9, 10, 11, 12, 15, 18, 21, 22, 23, 24)

        /**
         * Written on the server's socket threads and read by the threads that push notifications;
         * volatile makes the latest opened client visible to them.
         */
        @Volatile
        private var current: WebsocketListener? = null

        /**
         * A client that closed without clearing this field counts as none, so callers get null
         * rather than a closed socket.
         */
        fun current(): WebsocketListener? = current?.takeIf { it.isOpen }

        fun clear() {
            current = null
        }
    }

    fun clientName(): String {
        val request = handshakeRequest
        // A missing user-agent header leaves the address followed by a trailing space.
        return request.remoteIpAddress + " " + (request.headers["user-agent"] ?: "")
    }

    override fun onOpen() {
        current = this
        StorageLocator.logger.log(1L, "Client connected: ${clientName()}")
        for (action in ACTIONS) {
            server.messageRepository.registerAction(action)
        }
    }

    override fun onClose(code: NanoWSD.WebSocketFrame.CloseCode?, reason: String?, initiatedByRemote: Boolean) {
        // Only the client that is still current clears the field, so an older client closing after
        // a newer one opened does not drop the newer one.
        if (current === this) {
            current = null
        }
        StorageLocator.logger.log(1L, "Client closed: ${clientName()} $code $reason")
    }

    override fun onMessage(frame: NanoWSD.WebSocketFrame) {
        val text = frame.textPayload
        StorageLocator.logger.log(1L, "Client: ${clientName()}, Websocket RECEIVE: $text")
        // A null reply from dispatch sends nothing back.
        val reply = server.dispatch(text) ?: return
        StorageLocator.logger.log(1L, "Client: ${clientName()}, Websocket SEND: $reply")
        send(reply)
    }

    /**
     * A client that went away between the open check and the write drops the message, as having
     * no client does; the failure reaches onException instead of the thread that sent the event.
     */
    override fun send(payload: String) {
        try {
            super.send(payload)
        } catch (e: IOException) {
            onException(e)
        }
    }

    override fun onPong(frame: NanoWSD.WebSocketFrame) {
        StorageLocator.logger.log(1L, "Pong from ${clientName()}")
    }

    override fun onException(exception: IOException) {
        StorageLocator.logger.log(4L, "Client ${clientName()} failed: ${exception.message}")
    }
}
