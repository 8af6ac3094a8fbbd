/*
 * Answers local requests against a device database and signal readings, and turns outgoing
 * messages into stored records. handleRequest turns each request's param2 into a RequestObject and
 * routes it by command name to a handler. The handler reads or updates DbAccess, MessageRepository
 * or the signal flows, then wraps the result in a WebsocketRequestResponse serialized to JSON.
 * Outgoing messages arrive whole, or as Base64 chunks that are buffered per index until a final
 * part triggers joining, saving to a file through MessageCodec and insertion. fileOperation starts
 * an export and can block on a shared lock until the listener registered in init posts the export
 * status.
 */
package unnamed

import android.content.Context
import android.util.Base64
import android.util.Log
import br.com.dormevex.integrationHttp.objects.CheckList
import br.com.dormevex.integrationHttp.objects.ChunkObject
import br.com.dormevex.integrationHttp.objects.FormListObject
import br.com.dormevex.integrationHttp.objects.IntegrationMessage
import br.com.dormevex.integrationHttp.objects.LastPositionIntegration
import br.com.dormevex.integrationHttp.objects.ObservableUtil
import br.com.dormevex.integrationHttp.objects.ParameterModel
import br.com.dormevex.integrationHttp.objects.PositionHistoryIntegration
import br.com.dormevex.integrationHttp.objects.RequestObject
import br.com.dormevex.integrationHttp.objects.SelectMessage
import br.com.dormevex.integrationHttp.objects.WebsocketObject
import br.com.dormevex.integrationHttp.objects.WebsocketRequestResponse
import br.com.dormevex.jdbaccesslib.dbobjects.DbForm
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage
import br.com.dormevex.jdbaccesslib.dbobjects.DbParameter
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

class NanoWebsocketHandler {
    private val responseHelper = ResponseHelper()
    /**
     * Gson serializer used for every response except the position history and last position
     * answers. It also maps the param2 object to a ChunkObject in handleChunkFile and
     * handleMessageJson.
     */
    private var jsonConverter: Gson = Gson()

    // JSON Handler
    private val jsonMapper = ObjectMapper().configure(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED, true).configure(
        DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true)

    private val messageRepository = MessageRepository()
    private val messageCodec = MessageCodec()

    /**
     * Monitor shared by the init listener and fileOperation. Every write of operationResult
     * happens inside synchronized(lock), and fileOperation waits on it for the listener's
     * notifyAll.
     */
    private val lock = Object()
    /**
     * Status of the latest export. 65535 means no answer yet: fileOperation stores it before each
     * export and keeps waiting while it is still 65535, and 0 ends the wait as success.
     */
    private var operationResult = 65535
    var pendingDir = ""
    private var context: Context? = null
    /**
     * Collects the code returned by DbAccess.insertMessage for each message sent through
     * sendFileMessage or sendMessage, in insertion order.
     */
    private val sentMessageCodes = ArrayList<Long?>()


    // File chunks received by handleChunkFile
    private val oobChunkBuffer: MutableMap<Int, ByteArray?> = mutableMapOf()
    /**
     * Taken from the final chunk's totalChunks and used only as the upper bound of the join loop
     * in handleChunkFile.
     */
    private var oobTotalChunks = 0

    // File chunks received by handleChunkMessage
    private val chunkBuffer: MutableMap<Int, ByteArray?> = mutableMapOf()
    /**
     * Same role as oobTotalChunks, but for handleChunkMessage. Keeping separate buffers and
     * counters stops the two chunk paths from mixing each other's parts.
     */
    private var totalChunks = 0

    /**
     * The listener is registered once per handler instance and reacts only to the
     * FILE_OPERATION_STATUS property.
     */
    init {
        // The service's answer to a file export (action 21) ends the wait in fileOperation
        ObservableUtil.addPropertyChangeListener { e ->
            if (e.propertyName == "FILE_OPERATION_STATUS") {
                synchronized(lock) {
                    // A null new value is read as 0, which fileOperation takes as success.
                    // notifyAll wakes a waiting fileOperation so its loop rechecks the value.
                    operationResult = (e.newValue as Number?)?.toInt() ?: 0
                    lock.notifyAll()
                }
            }
        }
    }

    /**
     * Converts param2 into a RequestObject and picks the handler from objectPayload.param1. It
     * returns that handler's JSON text, or null for an unknown command or a handler that gives
     * null. Parse errors that a handler raises outside its own try block reach the caller of this
     * method.
     */
    fun handleRequest(
        objectPayload: WebsocketObject,
        jsonObject: JsonObject
    ): String? {
        val messageObject = jsonObject.get("param2")
        val requestObject = RequestParser.INSTANCE.parseRequestObject(messageObject)
        Log.d("NanoWebsocket", "param2: $requestObject")

        // REQ_MESSAGE_LIST and REQ_FORM_LIST are first converted into typed filter objects by
        // parseSelectMessage and parseFormList. Every other command passes the raw RequestObject,
        // or nothing.
        return when (objectPayload.param1) {
            "REQ_MESSAGE_COUNT"
            -> getMessageCount(requestObject)

            "REQ_WIFI_SIGNAL"
            -> getWifiSignal()

            "REQ_MESSAGE_DELETE"
            -> deleteMessage(requestObject)

            "REQ_MESSAGE_LIST"
            -> getMessageList(parseSelectMessage(requestObject))

            "REQ_POSITION_HISTORY_LIST"
            -> getPositionHistoryList(requestObject)

            "REQ_CELL_SIGNAL"
            -> getCellSignal()

            "REQ_GET_POSITION_LAST"
            -> getPositionLast(requestObject)

            "REQ_MESSAGE_SET_AS_READ"
            -> setMessageAsRead(requestObject)

            "REQ_GET_CURRENT_DATE"
            -> getCurrentDate()

            "REQ_GET_MCT_PARAMETERS"
            -> getMctParameters()

            "REQ_CONFIG_SERVICE_LOG"
            -> configServiceLog(requestObject)

            "REQ_POSITION_HISTORY_COUNT"
            -> getPositionHistoryCount(requestObject)

            "REQ_FILE_OPERATION"
            -> fileOperation(requestObject)

            "REQ_FORM_LIST"
            -> getFormList(parseFormList(requestObject))

            "REQ_GET_CHECKLIST"
            -> getCheckList()

            "REQ_RESET_DATABASE"
            -> resetDatabase()

            else
            -> null
        }
    }

    /**
     * Inserts the message, records its new code and replies with type SEND_FILE_MESSAGE and the
     * code as text. For example, an insert that returns 42 yields code field "42". Exceptions from
     * the insert propagate to the chunk handlers, which catch them.
     */
    fun sendFileMessage(message: DbMessage): String {
        val messageCode = DbAccess.insertMessage(message)
        sentMessageCodes.add(messageCode)

        Log.d("NanoWebsocket", "Message sent in handleWebsocketMessageSent: $message")

        val response = WebsocketRequestResponse("SEND_FILE_MESSAGE", messageCode.toString(), "Message Received.", null)
        return jsonConverter.toJson(response)
    }

    /**
     * Same steps as sendFileMessage, but the reply type is SEND_MESSAGE. It is used by the two
     * whole-message paths.
     */
    fun sendMessage(message: DbMessage): String? {
        val messageCode = DbAccess.insertMessage(message)
        sentMessageCodes.add(messageCode)

        Log.d("NanoWebsocket", "Message sent in handleWebsocketMessageSent: $message")

        val response = WebsocketRequestResponse("SEND_MESSAGE", messageCode.toString(), "Message Received.", null)
        return jsonConverter.toJson(response)
    }

    /**
     * Formats the time of the last position from source 0 with pattern dd/MM/yy HH:mm:ss in the
     * device's default time zone. It returns an empty string when there is no last position or it
     * has no time.
     */
    fun getLastPositionTimeText(): String {
        val simpleDateFormat = SimpleDateFormat("dd/MM/yy HH:mm:ss")
        val defaultTimeZone = TimeZone.getDefault()
        simpleDateFormat.timeZone = defaultTimeZone
        val positionLast = DbAccess.selectPositionLast(0)
        val positionTime = positionLast?.positionTime ?: return ""

        return simpleDateFormat.format(positionTime)
    }

    /**
     * Maps the ten numbers 973..982 onto 0..9 in order (977 gives 4, 982 gives 9). Any other
     * number is returned unchanged, so 100 stays 100.
     */
    fun mapParameterCode(num: Int): Int {
        return when (num) {
            973
                -> 0

            974
                -> 1

            975
                -> 2

            976
                -> 3

            977
                -> 4

            978
                -> 5

            979
                -> 6

            980
                -> 7

            981
                -> 8

            982
                -> 9

            else
                -> num
        }
    }

    /**
     * Each value passes through toString and Double, so numeric text such as "12.0" is accepted
     * and truncated, giving 12. A missing param1 or param3 gives 0. A missing param2 gives false,
     * and only the text "true" in any letter case gives true.
     */
    fun parseSelectMessage(requestObject: RequestObject): SelectMessage {
        val msgCode = requestObject.param1?.toString()?.toDouble()?.toLong() ?: 0L
        val isForward = requestObject.param2?.toString()?.toBoolean() ?: false
        val msgStatusNum = requestObject.param3?.toString()?.toDouble()?.toInt() ?: 0
        return SelectMessage(msgCode, isForward, msgStatusNum)
    }

    /**
     * Keeps the context and also hands it to StorageLocator, whose storage path fileOperation uses
     * for the server log file.
     */
    fun setContext(context: Context?) {
        this.context = context
        StorageLocator.context = context
    }

    /**
     * param1 defaults to false when absent. param2 and param3 are not null-guarded and must be
     * numeric text, or the Double conversion throws to handleRequest's caller.
     */
    fun parseFormList(requestObject: RequestObject): FormListObject {
        val isForward = requestObject.param1?.toString()?.toBoolean() ?: false
        val codeFormGroup = requestObject.param2.toString().toDouble().toLong()
        val type = requestObject.param3.toString().toDouble().toInt()
        return FormListObject(isForward, codeFormGroup, type)
    }

    /**
     * Suspends until the signal_cell request's flow emits its first value, then converts it to Int
     * and then to text.
     */
    suspend fun awaitCellSignal(): String {
        val r = SignalRequest("signal_cell", 0)
        val res = r.execute()

        return res.first().toInt().toString()
    }

    /**
     * Same as awaitCellSignal, but for the signal_wifi request.
     */
    suspend fun awaitWifiSignal(): String {
        val r = SignalRequest("signal_wifi", 0)
        val res = r.execute()

        return res.first().toInt().toString()
    }

    /**
     * Collects Base64 parts from a JSON object in param2. Any part whose chunkNumber differs from
     * totalChunks is only decoded and stored, and null is returned. The part whose number equals
     * totalChunks triggers the join, file save and message insert. The join reads only indices
     * 0..totalChunks-1 from the buffer, so the final part's own data is not part of the file.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun handleChunkFile(jsonObject: JsonObject): String? {
        val messageObject = jsonObject.get("param2").asJsonObject

        // Parse the JSON string into ChunkObject
        val chunkObject = jsonConverter.fromJson(messageObject, ChunkObject::class.java)
        var response: String? = null
        var dbMessage: DbMessage? = null
        var msg: IntegrationMessage? = null

        // Check if it's the last chunk
        if (chunkObject.chunkNumber != chunkObject.totalChunks) {
            // Decode the Base64 string data
            val fileData = Base64.decode(chunkObject.data, Base64.NO_WRAP)

            // Store the file data in the oobChunkBuffer map
            oobChunkBuffer[chunkObject.chunkNumber] = fileData
        } else if (chunkObject.chunkNumber == chunkObject.totalChunks) {
            // Combine all the file chunks
            oobTotalChunks = chunkObject.totalChunks
            val combinedData = ByteArrayOutputStream()
            // Parts are concatenated in index order, not arrival order, and missing indices are
            // skipped. For example, with totalChunks 3 and buffered indices 0 and 2, the file is
            // part 0 followed by part 2.
            for (i in 0 until oobTotalChunks) {
                val chunk = oobChunkBuffer[i]
                if (chunk != null) {
                    combinedData.write(chunk)
                }
            }

            val compressedData = combinedData.toByteArray()

            // Save the combined data as a file and build the message from it
            val messageJson = chunkObject.message
            // Only the last path component of outOfBandFilename is used as the file name, so a
            // name with directory parts is written under MessageCodec's own location.
            var fileName = baseFileName(JsonParser.parseString(messageJson)
                .asJsonObject.get("outOfBandFilename").asString ?: "")
            var filePath = messageCodec.saveFile(compressedData, fileName)
            // saveFile is retried every second for as long as it returns null. The calling thread
            // stays blocked until a save succeeds, and a thread interrupt escapes as
            // InterruptedException.
            while (filePath == null) {
                Thread.sleep(1000)
                filePath = messageCodec.saveFile(compressedData, fileName)
            }
            // A parse failure returns the SEND_FILE_MESSAGE error reply at once and skips the
            // insert.
            try {
                msg = messageCodec.parseIntegrationMessage(messageJson, filePath)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                Log.i("NanoWebsocket", "IllegalArgumentException: $e")
                response = jsonConverter.toJson(
                    WebsocketRequestResponse(
                        "SEND_FILE_MESSAGE",
                        "Invalid message subtype and body combination.", null, null
                    )
                )
                return response
            }

            dbMessage = messageCodec.toDbMessage(msg)
        }
        try {
            // The buffer is cleared only after a message has been built, just before it is
            // inserted.
            if (dbMessage != null) {
                oobChunkBuffer.clear()
                response = sendFileMessage(dbMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("NanoWebsocket", "Nano websocket message to Send error Type: $msg")
        }
        return response
    }

    /**
     * Same chunk protocol as handleChunkFile, but the parts come as positional params. It uses
     * chunkBuffer instead of oobChunkBuffer. A non-final part is answered with the OK status text
     * rather than null, and an insert failure gives the BAD_REQUEST status text.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun handleChunkMessage(requestObject: RequestObject): String? {
        // param1 becomes the message JSON and param4 the Base64 data. param2 and param3 become the
        // two chunk counters and must be numeric text, since they pass through Double.
        val chunkObject = ChunkObject(
            requestObject.param1.toString(),
            requestObject.param2.toString().toDouble().toInt(),
            requestObject.param3.toString().toDouble().toInt(),
            requestObject.param4.toString()
        )

        var msg: IntegrationMessage? = null
        var dbMessage: DbMessage? = null
        var response: String? = null

        // Check if it's the last chunk
        if (chunkObject.chunkNumber != chunkObject.totalChunks) {
            // Decode the Base64 string data
            val fileData = Base64.decode(chunkObject.data, Base64.NO_WRAP)

            // Store the file data in the chunkBuffer map
            chunkBuffer[chunkObject.chunkNumber] = fileData
        } else if (chunkObject.chunkNumber == chunkObject.totalChunks) {
            // Combine all the file chunks
            totalChunks = chunkObject.totalChunks
            val combinedData = ByteArrayOutputStream()
            for (i in 0 until totalChunks) {
                val chunk = chunkBuffer[i]
                if (chunk != null) {
                    combinedData.write(chunk)
                }
            }

            val compressedData = combinedData.toByteArray()

            // Save the combined data as a file and build the message from it
            val messageJson = chunkObject.message
            val fileName = baseFileName(JsonParser.parseString(messageJson)
                .asJsonObject.get("outOfBandFilename").asString ?: "")
            var filePath = messageCodec.saveFile(compressedData, fileName)
            while (filePath == null) {
                Thread.sleep(1000)
                filePath = messageCodec.saveFile(compressedData, fileName)
            }

            try {
                msg = messageCodec.parseIntegrationMessage(messageJson, filePath)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                Log.i("NanoWebsocket", "IllegalArgumentException: $e")
                response = jsonConverter.toJson(
                    WebsocketRequestResponse(
                        "SEND_FILE_MESSAGE",
                        "Invalid message subtype and body combination.", null, null
                    )
                )
                return response
            }
            dbMessage = messageCodec.toDbMessage(msg)
        }
        try {
            if (dbMessage != null) {
                chunkBuffer.clear()
                response =  sendFileMessage(dbMessage)
            } else {
                response = NanoHTTPD.Response.Status.OK.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("NanoWebsocket", "Nano websocket message to Send error Type: $msg")
            response = NanoHTTPD.Response.Status.BAD_REQUEST.toString()
        }
        return response
    }

    /**
     * Keeps only the final path component, so "a/b/c.bin" gives "c.bin". A name whose last
     * component is "." or ".." gives an empty string.
     */
    private fun baseFileName(name: String): String {
        val base = File(name).name
        return if (base == "." || base == "..") "" else base
    }

    /**
     * Prints the primitive's text to standard output and always returns null.
     */
    fun printJsonString(jsonPrimitive: JsonPrimitive): String? {
        val jsonString = jsonPrimitive.asString
        println("Received JSON string: $jsonString")
        return null
    }

    /**
     * Handles a complete message carried in the message field of a param2 JSON object. No file
     * path is involved, so parseIntegrationMessage gets null.
     */
    fun handleMessageJson(jsonObject: JsonObject): String? {
        val messageObject = jsonObject.get("param2").asJsonObject

        // Parse the JSON string into ChunkObject
        val chunkObject = jsonConverter.fromJson(messageObject, ChunkObject::class.java)
        var response: String? = null
        var msg: IntegrationMessage? = null

        // IllegalArgumentException is caught before Exception because it is a subclass.
        // NumberFormatException is also a subclass, so number parse errors inside parsing or
        // conversion get the invalid subtype reply as well. Any other failure returns the
        // BAD_REQUEST status text instead of JSON.
        try {
            msg = messageCodec.parseIntegrationMessage(chunkObject.message, null)
            val dbMessage = messageCodec.toDbMessage(msg)
            response =  sendMessage(dbMessage)
        } catch (e: IllegalArgumentException) {
            Log.i("NanoWebsocket", "IllegalArgumentException: $e")
            response = jsonConverter.toJson(
                WebsocketRequestResponse(
                    "SEND_MESSAGE",
                    "Invalid message subtype and body combination.", null, null
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("NanoWebsocket", "Nano websocket message to Send error Type: $msg")
            response = NanoHTTPD.Response.Status.BAD_REQUEST.toString()
        }
        return response
    }

    /**
     * Whole-message variant taking the message JSON from param1. Replies and error handling match
     * handleMessageJson.
     */
    fun handleMessageRequest(requestObject: RequestObject): String? {
        // The zero counters and empty data are never read here. Only the message field feeds
        // parseIntegrationMessage. A null param1 becomes the text "null".
        val chunkObject = ChunkObject(
            requestObject.param1.toString(),
            0,
            0,
            ""
        )

        var msg: IntegrationMessage? = null
        var response: String? = null

        try {
            msg = messageCodec.parseIntegrationMessage(chunkObject.message, null)
            val dbMessage = messageCodec.toDbMessage(msg)
            response =  sendMessage(dbMessage)
        } catch (e: IllegalArgumentException) {
            Log.i("NanoWebsocket", "IllegalArgumentException: $e")
            response = jsonConverter.toJson(
                WebsocketRequestResponse(
                    "SEND_MESSAGE",
                    "Invalid message subtype and body combination.", null, null
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("NanoWebsocket", "Nano websocket message to Send error Type: $msg")
            response = NanoHTTPD.Response.Status.BAD_REQUEST.toString()
        }
        return response
    }

    /**
     * Prints the payload and stack trace, then echoes the payload as the response's first field
     * with the INTERNAL_ERROR status and a fixed message.
     */
    fun buildErrorResponse(payload: String, exception: Exception): String {
        println("Error while processing message: $payload")
        exception.printStackTrace()
        val errorResponse = WebsocketRequestResponse(
            payload,
            NanoHTTPD.Response.Status.INTERNAL_ERROR.toString(),
            "Error while Processing",
            null
        )

        return jsonConverter.toJson(errorResponse)
    }

    /**
     * Returns null whenever the text contains "OK" anywhere, for example "OK" or "TOKEN".
     * Otherwise it returns a BAD_REQUEST JSON reply that echoes the payload.
     */
    fun errorIfNotOk(payload: String): String? {
        if (!payload.contains("OK")) {
            val errorResponse = WebsocketRequestResponse(
                payload,
                NanoHTTPD.Response.Status.BAD_REQUEST.toString(),
                "Unrecognized JSON format",
                null
            )

            return  jsonConverter.toJson(errorResponse)
        }
        return null
    }

    /**
     * runBlocking holds the calling thread until the cell signal flow emits.
     */
    fun getCellSignal(): String {
        val result = runBlocking {
            awaitCellSignal()
        }
        val response = WebsocketRequestResponse("REQUEST", "REQ_CELL_SIGNAL", null, result)
        return jsonConverter.toJson(response)
    }

    /**
     * Builds a single-entry checklist from signal readings, GPS fix state, last position time and
     * several stored numbers and parameters. Unfilled slots carry the placeholder text. The two
     * signal reads run one after the other, each blocking the thread.
     */
    fun getCheckList(): String? {
        var emptyParam = "not implemented"

        var checklist = ArrayList<CheckList>()
        var returnVal: String? = null

        val cellSignal = runBlocking {
            awaitCellSignal()
        }

        val wifiSignal = runBlocking {
            awaitWifiSignal()
        }

        // Only a fix status of exactly 1 reports "1". Any other value, including null, reports
        // "0".
        val fixStatus = ParamListener.gpsFixStatus.value
        val gpsFix = if (fixStatus == 1) 1 else 0
        // CheckList takes its fields by position, so inserting or reordering an argument shifts
        // every later field in the JSON.
        val checkItem = CheckList(
            emptyParam,
            // WIFI
            wifiSignal,
            emptyParam,
            // NETWORK
            cellSignal,
            // GPS
            gpsFix.toString(),
            // LAST_P
            getLastPositionTimeText(),
            NumberFormatter.formatLong(DbAccess.selectNumber(1024, 2)),
            NumberFormatter.formatLong(DbAccess.selectNumber(962, 2)),
            emptyParam,
            emptyParam,
            emptyParam,
            emptyParam,
            DbAccess.selectParameterValue(604, 1),
            DbAccess.selectParameterValue(606, 1),
            DbAccess.selectParameterValue(225, 1),
            DbAccess.selectParameterValue(605, 1),
            emptyParam
        )
        checklist.add(checkItem)
        // Only serialization is guarded. A failure in the database or signal reads above
        // propagates to the caller, while a serialization failure returns null.
        try {
            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_GET_CHECKLIST",
                    null,
                    checklist
                )

            returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "Requested REQ_GET_CHECKLIST: $returnVal")
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_GET_CHECKLIST Requested Error")
        }
        return returnVal
    }

    /**
     * The three params are read before the try, so non-numeric param2 throws to the caller. Only
     * the text "true" in param1 enables the log. param3 is stored as given, and null becomes
     * "null".
     */
    fun configServiceLog(requestObject: RequestObject): String {
        val serviceLog = requestObject.param1.toString().toBoolean()
        val serviceLogLevel = requestObject.param2.toString().toDouble().toInt()
        val serviceLogMaintenance = requestObject.param3.toString()

        // The three updates are separate calls. If a later one throws, earlier ones stay applied
        // and the error reply is sent.
        return try {
            // update param(2) = service log
            DbAccess.updateParameter(2, 0, if (serviceLog) "65535" else "0")
            // update param(7) = log level
            DbAccess.updateParameter(7, 0, serviceLogLevel.toString())
            // update param(1) = log maintenance
            DbAccess.updateParameter(1, 0, serviceLogMaintenance)

            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_CONFIG_SERVICE_LOG",
                    requestObject,
                    NanoHTTPD.Response.Status.OK
                )
            val returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "REQ_CONFIG_SERVICE_LOG Requested: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_CONFIG_SERVICE_LOG Requested Error ")
            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_CONFIG_SERVICE_LOG",
                    requestObject,
                    "Request Params are invalid or not found."
                )
            jsonConverter.toJson(errorResponse)
        }
    }

    /**
     * Replies with the text of Clock.now() as the result.
     */
    fun getCurrentDate(): String? {
        val response =
            WebsocketRequestResponse(
                "REQUEST",
                "REQ_GET_CURRENT_DATE",
                null,
                Clock.now().toString()
            )
        return jsonConverter.toJson(response)
    }

    /**
     * param1 is a bit mask of file groups, param2 an export mode, param3 a zip file name and
     * param4 an optional timeout in milliseconds. Only a non-zero export mode starts an export.
     * The reply is OK only when exportFiles reports success and any wait ended with status 0.
     */
    fun fileOperation(requestObject: RequestObject?): String? {
        val fileMask = requestObject?.param1.toString().toDouble().toInt()
        val exportMode = requestObject?.param2.toString().toDouble().toInt()
        var zipFileName = requestObject?.param3.toString()
        // A missing, blank or non-numeric timeout becomes 0, which skips waiting. "2500.0" becomes
        // 2500 ms.
        val timeOut = requestObject?.param4?.toString()?.takeIf { it.isNotBlank() }?.toDoubleOrNull()?.toInt() ?: 0
        var fileList = ""
        try {
            if (exportMode != 0) {
                val databases = DbAccess.selectParameterValue(11, 0)
                val databasesPath = DbAccess.selectParameterValue(10, 0)

                // Mask bits select groups: 1 gives .txt files from the path in parameter 11, 2
                // gives .sqlite files from the path in parameter 10, and 4 gives NanoServerLog.txt
                // in the storage directory. For example, mask 5 selects groups 1 and 3.
                if (fileMask and 1 == 1) {
                    fileList = fileList + FileMatcher.match(databases, "*.txt")
                }

                // A "|" is appended after each of the first two groups whenever the text built so
                // far is non-empty, so the groups share one string.
                if (fileList.length > 0) {
                    fileList = "$fileList|"
                }

                if (fileMask and 2 == 2) {
                    fileList = fileList + FileMatcher.match(databasesPath, "*.sqlite")
                }

                if (fileList.length > 0) {
                    fileList = "$fileList|"
                }

                if (fileMask and 4 == 4){
                    fileList = fileList + FileMatcher.match(StorageLocator.storage().path + "/" + "NanoServerLog.txt", "*.txt")
                }

                // By default the export mode itself is passed, with keepPathStructure 0.
                var formattedPath = exportMode.toLong()
                var keepPathStructure = 0L
                // Bit 2 of the export mode switches to zip output. Unless the lowercase name
                // already ends in ".zip", "logs.zip" is appended, so "export" becomes
                // "exportlogs.zip" and "A.ZIP" stays. The two path flags become 0 and 1.
                if ((exportMode and 2) == 2) {
                    val lowerName = zipFileName!!.lowercase(Locale.getDefault())
                    if (!lowerName.endsWith(".zip")) {
                        zipFileName = "${zipFileName}logs.zip"
                    }

                    formattedPath = 0L
                    keepPathStructure = 1L
                }

                // The result is reset to 65535 before the export starts, so a status posted by the
                // listener during the export is not overwritten afterwards.
                synchronized(lock) {
                    operationResult = 65535
                }

                ObservableUtil.fileOperationStatus = null
                val result = DbAccess.exportFiles(20, formattedPath, keepPathStructure, fileList, zipFileName)

                // With a zero timeout no status is awaited, and the reply rests on exportFiles
                // alone.
                if (timeOut != 0) {
                    // Wait for the operation result, bounded by the requested timeout in milliseconds
                    synchronized(lock) {
                        // The start time is taken in milliseconds from the monotonic clock, so
                        // wall clock changes do not affect the deadline.
                        val toutTime = System.nanoTime() / 1000000L

                        while(operationResult == 65535) {
                            val elapsed = System.nanoTime() / 1000000L - toutTime
                            // Waits only the remaining time. For example, a 5000 ms timeout with
                            // 2000 ms already elapsed waits up to 3000 ms. An interrupt ends the
                            // request with BAD_REQUEST.
                            if (elapsed < timeOut.toLong()) {
                                try {
                                    lock.wait(timeOut - elapsed)
                                } catch (e: InterruptedException) {
                                    val response =
                                        WebsocketRequestResponse(
                                            "REQUEST",
                                            "REQ_FILE_OPERATION",
                                            requestObject,
                                            NanoHTTPD.Response.Status.BAD_REQUEST
                                        )
                                    return jsonConverter.toJson(response)
                                }
                            }

                            // After each wake, a status still at 65535 past the deadline throws a
                            // timeout. Status 0 leaves the synchronized block and continues to the
                            // result check. Any other status throws. Both throws are caught below
                            // and answered with BAD_REQUEST.
                            when (operationResult) {
                                65535 -> {
                                    if (System.nanoTime() / 1000000L - toutTime > timeOut.toLong()) {
                                        throw Exception("Timeout executing file operation!, 65535")
                                    }
                                }
                                0 -> return@synchronized
                                else -> throw Exception("Error executing file operation!, 65535")
                            }
                        }
                    }
                }
                if (result) {
                    val response =
                        WebsocketRequestResponse(
                            "REQUEST",
                            "REQ_FILE_OPERATION",
                            requestObject,
                            NanoHTTPD.Response.Status.OK
                        )
                    val returnVal = jsonConverter.toJson(response)
                    Log.d("NanoWebsocket", "Requested REQ_FILE_OPERATION: $returnVal")
                    return returnVal

                } else {
                    val response =
                        WebsocketRequestResponse(
                            "REQUEST",
                            "REQ_FILE_OPERATION",
                            requestObject,
                            NanoHTTPD.Response.Status.BAD_REQUEST
                        )
                    val returnVal = jsonConverter.toJson(response)
                    Log.d("NanoWebsocket", "Requested REQ_FILE_OPERATION: $returnVal")
                    return returnVal
                }


            } else {
                // Export mode 0 starts nothing and replies BAD_REQUEST.
                val response =
                    WebsocketRequestResponse(
                        "REQUEST",
                        "REQ_FILE_OPERATION",
                        requestObject,
                        NanoHTTPD.Response.Status.BAD_REQUEST
                    )
                return jsonConverter.toJson(response)
            }
        } catch (e: Exception) {
            // Covers failures in the parameter lookups, file matching, export call and wait, all
            // reported the same way.
            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_FILE_OPERATION",
                    requestObject,
                    NanoHTTPD.Response.Status.BAD_REQUEST
                )
            val returnVal = jsonConverter.toJson(errorResponse)
            Log.d("NanoWebsocket", "REQ_FILE_OPERATION Requested Error ")
            return returnVal
        }
    }

    /**
     * formListObject must be non-null. Only a positive codeFormGroup is set on the query object,
     * and type is set only when isForward is false. For example, (true, 0, 5) queries with neither
     * field set. Query or conversion failures return null.
     */
    fun getFormList(formListObject: FormListObject?): String? {
        var returnVal: String? = null

        var dbForm = DbForm()

        var isForward = formListObject!!.param1
        var codeFormGroup = formListObject.param2
        var type = formListObject.param3

        if (codeFormGroup > 0) {
            dbForm.codeFormGroup = codeFormGroup
        }

        if (!isForward) {
            dbForm.type = type
        }

        try {
            val formList = DbAccess.selectForm(dbForm)
            val form = messageCodec.convertForms(formList)

            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_FORM_LIST",
                    formListObject,
                    form
                )
            returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "Requested REQ_FORM_LIST: $returnVal")
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_FORM_LIST Requested Error ")
        }
        return returnVal
    }

    // get Mct params

    fun getMctParameters(): String? {
        // Reads the ten parameters 973..982, renumbers them to 0..9 and formats two of the values.
        // null is returned only when serialization fails, while a database failure throws.
        var returnVal: String? = null
        var parametersArray = ArrayList<ParameterModel?>()

        val dbParam = DbParameter()
        // One DbParameter is reused and its number is changed before each selectParameter call.
        // flatMap runs eagerly in list order, so each query sees its own number, and all returned
        // rows are merged into one list.
        val parameterList = listOf(973, 974, 975, 976, 977, 978, 979, 980, 981, 982)

        // Using flatMap to concatenate parameters into a single list
        val parameters = parameterList.flatMap { number ->
            dbParam.number = number
            DbAccess.selectParameter(dbParam)
        }

        parametersArray.clear()

        for (param in parameters) {
            // Rows keep the order of the query results. A stored number outside 973..982 keeps its
            // own value.
            val number = mapParameterCode(param.number.toInt())
            val value =
            when (number) {
                // Mapped numbers 3 and 4, which are stored numbers 976 and 977, have their values
                // read as Long and passed through formatMctValue. Other values are sent as stored.
                3,
                4
                -> NumberFormatter.formatMctValue(param.value.toLong())

                else
                -> param.value
            }

            parametersArray.add(ParameterModel(number, value))
        }

        try {
            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_GET_MCT_PARAMETERS",
                    null,
                    parametersArray
                )
            returnVal = jsonConverter.toJson(response)
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_GET_MCT_PARAMETERS Requested Error")
        }
        return returnVal
    }

    /**
     * Both params must be present. Otherwise an error reply echoing the request is returned
     * without a query. param1 gives the direction, where only "true" in any case counts as true,
     * and param2 must be numeric text.
     */
    fun getMessageCount(messageFilter: RequestObject): String? {
        return if (messageFilter.param1 == null || messageFilter.param2 == null) {
            Log.d("NanoWebsocket", "REQ_MESSAGE_COUNT Requested Error ")

            val errorResponse = WebsocketRequestResponse(
                "REQUEST",
                "REQ_MESSAGE_COUNT",
                messageFilter, "Request Params are invalid or not found."
            )
            jsonConverter.toJson(errorResponse)
        } else {
            val isForward = messageFilter.param1.toString().toBoolean()
            val codeMsgType = messageFilter.param2.toString().toDouble().toInt()
            val count = messageRepository.queryMessageCount(isForward, codeMsgType)

            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_COUNT",
                    messageFilter,
                    count
                )
            val returnVal = jsonConverter.toJson(response)

            Log.d("NanoWebsocket", "REQ_MESSAGE_COUNT Requested: $returnVal")
            returnVal
        }
    }

    /**
     * A non-empty param1 is read as a numeric message code and passed to DbAccess.deleteMessage in
     * a DbMessage holding only that code. Success and failure replies both echo "msgCode:" plus
     * the code.
     */
    fun deleteMessage(requestObject: RequestObject): String {
        if (requestObject.param1 != "") {
            val msgCode = requestObject.param1.toString().toDouble().toLong()

            val dbMessage = DbMessage()
            dbMessage.code = msgCode

            return try {
                DbAccess.deleteMessage(dbMessage, false)
                val response =
                    WebsocketRequestResponse(
                        "REQUEST",
                        "REQ_MESSAGE_DELETE",
                        "msgCode:$msgCode",
                        NanoHTTPD.Response.Status.OK
                    )

                val returnVal = jsonConverter.toJson(response)
                Log.d("NanoWebsocket", "REQ_MESSAGE_DELETE Requested: $returnVal")
                returnVal
            } catch (e: Exception) {
                Log.d("NanoWebsocket", "REQ_MESSAGE_DELETE Requested Error ")
                val errorResponse =
                    WebsocketRequestResponse(
                        "REQUEST",
                        "REQ_MESSAGE_DELETE",
                        "msgCode:$msgCode",
                        "Request Params are invalid or not found."
                    )
                jsonConverter.toJson(errorResponse)
            }

        } else {
            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_DELETE",
                    requestObject, "Request Params are invalid or not found."
                )
            return jsonConverter.toJson(errorResponse)
        }
    }

    /**
     * Loads messages from MessageRepository using the code, direction and status from the filter.
     * Any failure is reported as an error reply that echoes the filter.
     */
    fun getMessageList(messageFilter: SelectMessage): String? {
        var isForward = messageFilter.isForward

        var msgStatusNum = messageFilter.msgStatusNum
        var msgCode = messageFilter.msgCode

        return try {
            val messages =
                messageRepository.loadMessages(msgCode, isForward, msgStatusNum)
            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_LIST",
                    messageFilter,
                    messages
                )

            val returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "Requested REQ_MESSAGE_LIST: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_MESSAGE_LIST Requested Error ")

            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_LIST",
                    messageFilter,
                    "Request Params are invalid or not found."
                )
            return jsonConverter.toJson(errorResponse)
        }
    }

    /**
     * A null param1 is rejected with an error reply. Otherwise the code must be numeric text,
     * since the conversion runs outside the try.
     */
    fun setMessageAsRead(requestObject: RequestObject): String {
        if (requestObject.param1 == null) {
            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_SET_AS_READ",
                    requestObject,
                    "Request Params are invalid or not found."
                )
            return jsonConverter.toJson(errorResponse)
        }

        val msgCode = requestObject.param1.toString().toDouble().toLong()

        val dbMessage = DbMessage()
        dbMessage.code = msgCode

        return try {
            // The first message matching the code is marked as read. When no message matches,
            // indexing the empty result throws and the error reply is returned.
            DbAccess.markMessageRead(DbAccess.selectMessage(dbMessage)[0])
            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_SET_AS_READ",
                    "msgCode:$msgCode",
                    NanoHTTPD.Response.Status.OK
                )

            val returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "Requested REQ_MESSAGE_SET_AS_READ: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_MESSAGE_SET_AS_READ Requested Error ")
            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_MESSAGE_SET_AS_READ",
                    "msgCode:$msgCode",
                    "Request Params are invalid or not found."
                )
            jsonConverter.toJson(errorResponse)
        }
    }

    /**
     * param1 must be numeric text. It is truncated to Int and passed to countPositionHistory, and
     * the count is sent as text.
     */
    fun getPositionHistoryCount(requestObject: RequestObject): String? {
        val maxSavedPositions = requestObject.param1.toString().toDouble().toInt()
        val count = DbAccess.countPositionHistory(maxSavedPositions)

        val response =
            WebsocketRequestResponse(
                "REQUEST",
                "REQ_POSITION_HISTORY_COUNT",
                requestObject,
                count.toString()
            )
        return jsonConverter.toJson(response)
    }

    /**
     * Reads positions from a starting code and status, replaces each position's status code with
     * its status text, and serializes with Jackson. Any failure, including non-numeric params,
     * returns null.
     */
    fun getPositionHistoryList(requestObject: RequestObject): String? {
        var initialMsgCode = requestObject.param1.toString().toDouble().toLong()
        val codeMsgStatus = requestObject.param2.toString().toDouble().toInt()

        var positionsList = ArrayList<PositionHistoryIntegration>()

        return try {
            val tmpDbPositions = DbAccess.selectPositionHistory(initialMsgCode, codeMsgStatus)

            for (position in tmpDbPositions) {
                val code = position.code
                val latitude = position.latitude
                val longitude = position.longitude
                val positionTime = position.positionTime
                val speed = position.speed
                val heading = position.heading
                val aging = position.aging
                val reason = position.reason
                val lastStatusTime = position.lastStatusTime
                val transmittedChannel = position.transmittedChannel
                val codeMsgStatus = position.codeMsgStatus
                // The loop's own codeMsgStatus hides the request's value. When a position's status
                // has no text, the text of selectMsgStatusDefault(0) is used instead.
                var msgStatus = DbAccess.selectMsgStatus(codeMsgStatus.toLong())
                var msgStatusStr = msgStatus.status

                if (msgStatusStr == null) {
                    msgStatus = DbAccess.selectMsgStatusDefault(0)
                    msgStatusStr = msgStatus.status
                }

                val positionToAdd =
                    PositionHistoryIntegration(
                        code,
                        latitude,
                        longitude,
                        positionTime,
                        speed,
                        heading,
                        aging,
                        reason,
                        msgStatusStr,
                        lastStatusTime,
                        transmittedChannel
                    )
                positionsList.add(positionToAdd)
            }

            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_POSITION_HISTORY_LIST",
                    requestObject,
                    positionsList
                )

            // jsonMapper writes single-element arrays and collections unwrapped, so a history with
            // one position is sent as a lone object instead of a one-item array.
            val returnVal = jsonMapper.writeValueAsString(response)
            Log.d("NanoWebsocket", "Requested REQ_POSITION_HISTORY_LIST: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_POSITION_HISTORY_LIST Requested Error ")
            null
        }
    }

    /**
     * Reads the last position for the numeric source in param1 and sends its fields as one object
     * through Jackson.
     */
    fun getPositionLast(requestObject: RequestObject): String? {
        val source = requestObject.param1.toString().toDouble().toInt()
        var positionsList = ArrayList<LastPositionIntegration>()

        return try {
            val positionLast = DbAccess.selectPositionLast(source)

            // With no stored position, !! throws inside the try and the method returns null, like
            // any other failure here.
            val code = positionLast!!.code
            val latitude = positionLast.latitude
            val longitude = positionLast.longitude
            val altitude = positionLast.altitude
            val positionTime = positionLast.positionTime
            val speed = positionLast.speed
            val heading = positionLast.heading
            val aging = positionLast.aging
            val accuracy = positionLast.accuracy
            val lastUpdTime = positionLast.lastUpdTime
            val sourceType = positionLast.sourceType

            val positionToAdd =
                LastPositionIntegration(
                    code,
                    latitude,
                    longitude,
                    altitude,
                    positionTime,
                    speed,
                    heading,
                    aging,
                    accuracy,
                    lastUpdTime,
                    sourceType
                )
            positionsList.add(positionToAdd)


            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_GET_POSITION_LAST",
                    requestObject,
                    positionToAdd
                )

            val returnVal = jsonMapper.writeValueAsString(response)
            Log.d("NanoWebsocket", "Requested REQ_GET_POSITION_LAST: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_GET_POSITION_LAST Requested Error ")
            null
        }
    }

    /**
     * Passes a DbMessage whose code is 0 to the same delete call deleteMessage uses. It replies OK
     * on success and BAD_REQUEST on failure.
     */
    fun resetDatabase(): String {
        val dbMessage = DbMessage()
        dbMessage.code = 0

        return try {
            DbAccess.deleteMessage(dbMessage, false)
            val response =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_RESET_DATABASE",
                    null,
                    NanoHTTPD.Response.Status.OK
                )

            val returnVal = jsonConverter.toJson(response)
            Log.d("NanoWebsocket", "REQ_RESET_DATABASE Requested: $returnVal")
            returnVal
        } catch (e: Exception) {
            Log.d("NanoWebsocket", "REQ_RESET_DATABASE Requested Error ")

            val errorResponse =
                WebsocketRequestResponse(
                    "REQUEST",
                    "REQ_RESET_DATABASE",
                    null,
                    NanoHTTPD.Response.Status.BAD_REQUEST
                )
            jsonConverter.toJson(errorResponse)
        }
    }

    /**
     * Blocks until the Wi-Fi signal flow emits, then sends its text as the result.
     */
    fun getWifiSignal(): String? {
        val wifiSignal = runBlocking {
            awaitWifiSignal()
        }
        val response =
            WebsocketRequestResponse("REQUEST", "REQ_WIFI_SIGNAL", null, wifiSignal)
        return jsonConverter.toJson(response)
    }
}
