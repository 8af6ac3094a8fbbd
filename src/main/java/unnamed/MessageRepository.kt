/*
 * Turns device events into JSON "NOTIFICATION" messages for the current WebSocket client, and
 * builds the message list read from the database. registerAction links an action number to a
 * DbAccess listener. When that listener fires, its notify method stores the value in
 * ObservableObjects, builds the JSON with Gson and sends it through sendToClient. actionStatus
 * records which actions already have a listener, so a second registration is skipped until
 * unregisterAction clears the flag. loadMessages reads subtypes 0, 1 and 2 into messageList,
 * copies each entry into the shared dbMessages buffer and returns what MessageCodec.convert makes
 * of it.
 */
package unnamed

import android.util.Log

import br.com.dormevex.atmobcomm.businessobjects.BusMessage
import br.com.dormevex.integrationHttp.objects.ObservableObjects
import br.com.dormevex.integrationHttp.objects.WebsocketRequestResponse
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage

import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import java.util.Date

/**
 * Repassa eventos do equipamento ao cliente WebSocket como notificações
 * e monta a lista de mensagens lida do banco.
 */
class MessageRepository {

    /**
     * Used only at the end of loadMessages, to turn the filled dbMessages buffer into the returned
     * list.
     */
    private val dbConverter = MessageCodec()

    fun sendToClient(message: String) {
        // With no current connection the method returns at once and the message is dropped, not
        // queued.
        val conn = WebsocketListener.current() ?: return
        // runBlocking holds the calling thread, usually a DbAccess listener callback, until send
        // returns.
        runBlocking {
            // Aguarda a conexão antes de enviar
            while (conn == null) {
                delay(1000L)
            }
            StorageLocator.logger.log(1L, "Client: ${conn.clientName()}, Websocket SEND: $message")
            conn.send(message)
        }
    }

    // Mensagens
    lateinit var messageList: MutableList<BusMessage>
    /**
     * One buffer shared by every loadMessages call; it is cleared at the start of each call and
     * refilled, so earlier results do not survive.
     */
    private var dbMessages: MutableList<DbMessage>? = mutableListOf()
    private val gson = Gson()

    var pendingNotifications: MutableList<Any> = mutableListOf()

    /**
     * Maps an action number to whether a DbAccess listener is active for it; a missing key reads
     * as false through isActionRegistered.
     */
    private val actionStatus = HashMap<Int, Boolean>()

    /**
     * Stays null until queryMessageCount first runs, then holds the most recent count.
     */
    var lastMessageCount: Int? = null

    /**
     * Actions 22 and 7 are only marked as unregistered here; no listener exists until
     * registerAction is called for them.
     */
    init {
        initAction(22)
        initAction(7)
    }

    // ---- Registro de ações com listener ----

    fun isActionRegistered(action: Int): Boolean = actionStatus[action] ?: false

    fun setActionRegistered(action: Int, value: Boolean) {
        actionStatus[action] = value
    }

    fun initAction(action: Int) { actionStatus[action] = false }

    /**
     * The listener is cleared before the flag is reset, so a later registerAction call for this
     * action attaches a new one.
     */
    fun unregisterAction(action: Int) {
        DbAccess.clearAction(action)
        setActionRegistered(action, false)
    }

    /**
     * The early return stops a second listener being attached to the same action. Each branch
     * takes a different set of the listener's five arguments: most use the second (code) and third
     * (rawData), while 8 and 12 use the fourth (status string).
     */
    fun registerAction(action: Int) {
        if (isActionRegistered(action)) return
        when (action) {
            3 -> DbAccess.registerListener(action) { _, code, _, _, _ ->
                notifyFormReceived(action, code)
            }
            4 -> DbAccess.registerListener(action) { _, code, _, _, _ ->
                notifyFormDeleted(action, code)
            }
            5 -> DbAccess.registerListener(action) { _, code, _, _, _ ->
                notifySignOnStatus(action, code)
            }
            7 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyBaptismStatus(action, code, rawData)
            }
            // code and rawData are forced to non-null because notifyMessageStatus takes
            // non-nullable Long values; a null from the listener throws here.
            22 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyMessageStatus(action, code!!, rawData!!)
            }
            8 -> DbAccess.registerListener(action) { _, _, _, status, _ ->
                notifyReadyToUpdateSoftware(action, status)
            }
            9 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyNetworkConnectionStatus(action, code, rawData)
            }
            10 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyCommunicationModeChanged(action, code, rawData)
            }
            23 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifySystemResourceRequest(action, code, rawData)
            }
            12 -> DbAccess.registerListener(action) { _, code, _, status, _ ->
                notifyUpdateServerParameter(action, code, status)
            }
            21 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyFileOperationStatus(action, code, rawData)
            }
            18 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyDateTimeChanged(action, code, rawData)
            }
            15 -> DbAccess.registerListener(action) { _, code, rawData, _, _ ->
                notifyMctParamsUpdated(action, code, rawData)
            }
            24 -> DbAccess.registerListener(action) { _, code, _, _, _ ->
                notifyIgnitionStatus(action, code)
            }
            11 -> DbAccess.registerListener(action) { _, code, _, _, _ ->
                notifySatelliteSignalChanged(action, code)
            }
            else -> {
                Log.e("NanoWebsocket", "Unknown action: $action")
            }
        }
        setActionRegistered(action, true)
    }

    // ---- Notificações: tipo "NOTIFICATION" com o número da ação ----

    fun buildNotification(type: String, code: Any?, extra: Any?): String {
        // The action number is passed as the type string, so action 22 gives a notification whose
        // type is "22", with code and extra serialized by Gson as given; nulls are passed through
        // as they are.
        val response = WebsocketRequestResponse("NOTIFICATION", type, code, extra)
        return gson.toJson(response)
    }

    /**
     * The simple notifiers below all follow the same steps: publish the code under a fixed
     * ObservableObjects key, send it as the notification code with no extra, then log.
     */
    fun notifyFormReceived(action: Int, code: Long?) {
        ObservableObjects.attachProperty("FORM_RECEIVED", code)
        val msg = buildNotification(action.toString(), code, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "FORM_RECEIVED: Code $code, objetct: $msg")
    }

    fun notifyFormDeleted(action: Int, code: Long?) {
        ObservableObjects.attachProperty("FORM_DELETED", code)
        val msg = buildNotification(action.toString(), code, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "FORM_DELETED: Code $code, objetct: $msg")
    }

    fun notifySignOnStatus(action: Int, code: Long?) {
        ObservableObjects.attachProperty("SIGN_ON_STATUS", code)
        val msg = buildNotification(action.toString(), code, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "SIGN_ON_STATUS: Code $code, objetct: $msg")
    }

    fun notifyIgnitionStatus(action: Int, code: Long?) {
        ObservableObjects.attachProperty("IGNITION_STATUS", code)
        val msg = buildNotification(action.toString(), code, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "IGNITION_STATUS: Code $code, objetct: $msg")
    }

    /**
     * code is forced non-null and converted to Int. Codes 0, 2 and 6 are sent without rawData and
     * are not logged; 1, 3, 4 and 5 carry rawData as the extra. Any other code updates nothing and
     * sends nothing.
     */
    fun notifyBaptismStatus(action: Int, code: Long?, rawData: Long?) {
        when (code!!.toInt()) {
            0, 2, 6 -> {
                ObservableObjects.attachProperty("BAPTISM_STATUS", code)
                sendToClient(buildNotification(action.toString(), code, null))
            }
            1, 3, 4, 5 -> {
                ObservableObjects.attachProperty("BAPTISM_STATUS", code)
                val msg = buildNotification(action.toString(), code, rawData)
                sendToClient(msg)
                Log.d("NanoWebsocket", "BAPTIZED: Code $code, objetct: $msg")
            }
        }
    }

    /**
     * rawData picks the branch and the message code goes in the extra slot, while the notification
     * code is normalized. For example, rawData 8 (transmitting) and -5514 (duplicate) are both
     * sent with code 6, the same as transmitted. Values outside these cases are silently ignored.
     */
    fun notifyMessageStatus(action: Int, code: Long, rawData: Long) {
        when (rawData.toInt()) {
            6 -> {
                Log.d("NanoWebsocket", "TRANSMITTED: Code $code")
                sendToClient(buildNotification(action.toString(), 6, code))
            }
            8 -> {
                Log.d("NanoWebsocket", "TRANSMITTING: Code $code")
                sendToClient(buildNotification(action.toString(), 6, code))
            }
            2 -> {
                Log.d("NanoWebsocket", "SENT: Code $code")
                sendToClient(buildNotification(action.toString(), 2, code))
            }
            3 -> {
                ObservableObjects.attachProperty("MESSAGE_STATUS", code)
                // This refreshes the unread count with includeRead false and minPriority 3, which
                // also updates lastMessageCount.
                ObservableObjects.attachProperty("MESSAGE_COUNT", queryMessageCount(false, 3))
                Log.d("NanoWebsocket", "NOT_READ: Code $code")
                sendToClient(buildNotification(action.toString(), 3, code))
            }
            -5514 -> {
                Log.d("NanoWebsocket", "MESSAGE_DUPLICATE: Code $code")
                sendToClient(buildNotification(action.toString(), 6, code))
            }
            -5531 -> {
                Log.d("NanoWebsocket", "MESSAGE_TOO_BIG: Code $code")
                sendToClient(buildNotification(action.toString(), -5531, code))
            }
            -5561 -> {
                Log.d("NanoWebsocket", "OUT_OF_BAND_FILE_NOT_FOUND: Code $code")
                sendToClient(buildNotification(action.toString(), -5561, code))
            }
        }
    }

    fun notifyReadyToUpdateSoftware(action: Int, status: String?) {
        ObservableObjects.attachProperty("READY_TO_UPDATE_SOFTWARE", status)
        val msg = buildNotification(action.toString(), status, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "READY_TO_UPDATE_SOFTWARE: Code $status, objetct: $msg")
    }

    /**
     * The connection type goes in the code slot and the status in the extra slot, and each is
     * published under its own key.
     */
    fun notifyNetworkConnectionStatus(action: Int, connectionType: Long?, status: Long?) {
        ObservableObjects.attachProperty("NETWORK_CONNECTION_TYPE", connectionType)
        ObservableObjects.attachProperty("NETWORK_CONNECTION_STATUS", status)
        val msg = buildNotification(action.toString(), connectionType, status)
        sendToClient(msg)
        Log.d("NanoWebsocket", "NETWORK_CONNECTION_STATUS: Code $connectionType and $status, objetct: $msg")
    }

    fun notifyCommunicationModeChanged(action: Int, code: Long?, rawData: Long?) {
        ObservableObjects.attachProperty("COMMUNICATION_MODE_CHANGED", code)
        val msg = buildNotification(action.toString(), code, rawData)
        sendToClient(msg)
        Log.d("NanoWebsocket", "COMMUNICATION_MODE_CHANGED: Code $code, objetct: $msg")
    }

    fun notifySystemResourceRequest(action: Int, type: Long?, status: Long?) {
        ObservableObjects.attachProperty("SYSTEM_RESOURCE_REQ_TYPE", type)
        ObservableObjects.attachProperty("SYSTEM_RESOURCE_REQ_STATUS", status)
        val msg = buildNotification(action.toString(), type, status)
        sendToClient(msg)
        Log.d("NanoWebsocket", "SYSTEM_RESOURCE_REQ_STATUS: Code $type and $status, objetct: $msg")
    }

    fun notifyUpdateServerParameter(action: Int, code: Long?, status: String?) {
        // Unlike its siblings, this method publishes the status string rather than the code.
        ObservableObjects.attachProperty("UPDATE_SERVER_PARAMETER", status)
        val msg = buildNotification(action.toString(), code, status)
        sendToClient(msg)
        Log.d("NanoWebsocket", "UPDATE_SERVER_PARAMETER: Code $code and $status, objetct: $msg")
    }

    fun notifyFileOperationStatus(action: Int, code: Long?, rawData: Long?) {
        ObservableObjects.attachProperty("FILE_OPERATION_STATUS", code)
        val msg = buildNotification(action.toString(), code, rawData)
        sendToClient(msg)
        Log.d("NanoWebsocket", "FILE_OPERATION_STATUS: Code $code, objetct: $msg")
    }

    fun notifyDateTimeChanged(action: Int, code: Long?, rawData: Long?) {
        ObservableObjects.attachProperty("DATE_TIME_CHANGED", code)
        val msg = buildNotification(action.toString(), code, rawData)
        sendToClient(msg)
        Log.d("NanoWebsocket", "DATE_TIME_CHANGED: Code $code, objetct: $msg")
    }

    fun notifyMctParamsUpdated(action: Int, code: Long?, rawData: Long?) {
        val m0 = code
        ObservableObjects.attachProperty("MCT_M0_PARAM", m0)
        // rawData is formatted only when present; a null stays null in both the property and the
        // extra.
        val m2: String? = if (rawData != null) NumberFormatter.format(rawData) else null
        ObservableObjects.attachProperty("MCT_M2_PARAM", m2)
        val msg = buildNotification(action.toString(), m0, m2)
        sendToClient(msg)
        Log.d("NanoWebsocket", "MCT_M0_M9_PARAMS_UPDATED: Code $m0 and $m2, objetct: $msg")
    }

    fun notifySatelliteSignalChanged(action: Int, code: Long?) {
        ObservableObjects.attachProperty("SATELLITE_SIGNAL_CHANGED", code)
        val msg = buildNotification(action.toString(), code, null)
        sendToClient(msg)
        Log.d("NanoWebsocket", "SATELLITE_SIGNAL_CHANGED: Code $code, objetct: $msg")
    }

    // ---- Queries ----

    fun queryMessageCount(includeRead: Boolean, minPriority: Int): Int {
        // The arguments go to DbAccess in the order (minPriority, includeRead), and the Long
        // result is narrowed to Int.
        val count = DbAccess.countMessages(minPriority, includeRead).toInt()
        lastMessageCount = count
        return count
    }

    // Lê as mensagens dos subtipos 0, 1 e 2 e as converte para DbMessage
    fun loadMessages(code: Long, isForward: Boolean?, status: Int?): List<*> {
        val message = BusMessage()
        val dbTask = DbTaskProvider.getDbTaskMessage()
        if (code != 0L) {
            message.setCode(code)
        } else {
            if (status != null && status != 0) {
                message.setNumMsgStatus(DbAccess.getMessageStatus(status).getStatus())
            }
            message.setIsForward(isForward)
        }
        dbMessages!!.clear()
        // One BusMessage template is reused with only the subtype changed. The three results are
        // joined in subtype order 0, 1, 2, and messageList is replaced rather than added to.
        message.setSubtype(0)
        messageList = dbTask.select(message, false)
        message.setSubtype(1)
        messageList.addAll(dbTask.select(message, false))
        message.setSubtype(2)
        messageList.addAll(dbTask.select(message, false))
        for (busMessage in messageList) {
            val dbMessage = DbMessage()
            dbMessage.setCode(busMessage.getCode() ?: 0L)
            dbMessage.setIsForward(busMessage.getIsForward() ?: false)
            dbMessage.setSubject(busMessage.getSubject() ?: "")
            dbMessage.setBody(busMessage.getBody() ?: ByteArray(0))
            dbMessage.setSourceAddr(busMessage.getSourceAddr() ?: "0")
            dbMessage.setDestAddr(busMessage.getDestAddr() ?: "0")
            dbMessage.setCreatedTime(busMessage.getCreatedTime() ?: Date(0L))
            dbMessage.setSendReceivedTime(busMessage.getSendReceivedTime() ?: Date(0L))
            // Reading has a side effect: a non-forward message with no delivery time is stamped
            // with Clock.now() and saved through dbTask.update before it is copied.
            if (!busMessage.getIsForward() && busMessage.getDeliveryTime() == null) {
                busMessage.setDeliveryTime(Clock.now())
                dbTask.update(busMessage, null, true, false)
            }
            // If the status lookup yields a null code, the code for status 0 is used; priority
            // below falls back to the code for priority 1 the same way.
            dbMessage.setCodeMsgStatus(
                DbAccess.getMessageStatus(busMessage.getNumMsgStatus().toInt()).getCode()
                    ?: DbAccess.getMessageStatus(0).getCode()
            )
            dbMessage.setLastStatusTime(busMessage.getLastStatusTime() ?: Date(0L))
            dbMessage.setSubtype(busMessage.getSubtype() ?: 0)
            dbMessage.setCodeMsgPriority(
                DbAccess.getMessagePriority(busMessage.getNumMsgPriority().toInt()).getCode()
                    ?: DbAccess.getMessagePriority(1).getCode()
            )
            dbMessage.setCodeForm(busMessage.getCodeForm() ?: 0L)
            dbMessage.setGmn(busMessage.getGmn() ?: 0L)
            dbMessage.setReplyGmn(busMessage.getReplyGmn() ?: 0L)
            // Position is copied only when both coordinates exist; otherwise every position field
            // is zeroed, including time at Date(0).
            if (busMessage.getPosLatitude() != null && busMessage.getPosLongitude() != null) {
                dbMessage.setPosLatitude(busMessage.getPosLatitude())
                dbMessage.setPosLongitude(busMessage.getPosLongitude())
                dbMessage.setPosTime(busMessage.getPosTime())
                // The stored speed is divided by 10 and then by 3.6, and the result is truncated:
                // a stored 360 gives 36.0, then 10.0, and is stored as 10.
                dbMessage.setPosSpeed((busMessage.getPosSpeed().toInt() / 10.0f / 3.6f).toInt())
                // Heading is scaled by 100, so 45 becomes 4500.
                dbMessage.setPosHeading(busMessage.getPosHeading() * 100)
            } else {
                dbMessage.setPosLatitude(0)
                dbMessage.setPosLongitude(0)
                dbMessage.setPosTime(Date(0L))
                dbMessage.setPosSpeed(0)
                dbMessage.setPosHeading(0.0f)
            }
            dbMessage.setTransmissionChannel(busMessage.getTransmissionChannel() ?: 0)
            dbMessage.setTransmittedChannel(busMessage.getTransmittedChannel() ?: 0)
            dbMessage.setTransmissionType(busMessage.getTransmissionType() ?: 0)
            // The out-of-band filename is set only for out-of-band messages; other entries keep
            // DbMessage's default.
            if (busMessage.getIsOutOfBandMessage()) {
                dbMessage.setOutOfBandFilename(busMessage.getOutOfBandFilename() ?: "")
            }
            dbMessages?.add(dbMessage)
        }
        // The returned list is whatever MessageCodec.convert produces from the buffer, not the
        // DbMessage objects themselves.
        return dbConverter.convert(dbMessages)
    }

}
