package unnamed

import br.com.dormevex.integrationHttp.objects.IntegrationMessage
import br.com.dormevex.jdbaccesslib.dbobjects.DbForm
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Turns the local apps' message JSON into stored messages and back, and keeps the files they
 * send with a message.
 */
class MessageCodec {

    private val gson = Gson()

    /**
     * Writes the file into the out-of-band folder (OUT_OF_BAND_MSG_PATH) or, when none is set, the
     * app's files folder; returns its absolute path. Throws IOException when it can't be written.
     */
    @Throws(IOException::class)
    fun saveFile(data: ByteArray, name: String): String? {
        // A null or blank setting falls back to the app's storage folder.
        val dirName = DbAccess.selectParameterValue(1039, 2)
        val dir = if (dirName.isNullOrBlank()) StorageLocator.storage() else File(dirName)
        // The mkdirs result is ignored; a folder that can't be made surfaces as the write's
        // IOException.
        dir.mkdirs()
        val file = File(dir, name)
        // An empty name would point at the folder itself, and a file can't replace a directory.
        if (name.isEmpty() || file.isDirectory) {
            throw IOException("No file name to save!")
        }
        // use closes the stream even when the write throws; an existing file of that name is
        // replaced.
        FileOutputStream(file).use { it.write(data) }
        return file.absolutePath
    }

    /**
     * Reads the message; a file path makes it an out-of-band message. The subtype must be 0, 1 or
     * 2, and a message without a file must have a body (IllegalArgumentException otherwise).
     */
    fun parseIntegrationMessage(json: String, filePath: String?): IntegrationMessage {
        // Gson gives null for empty input; malformed JSON throws its own JsonSyntaxException
        // instead.
        val msg = gson.fromJson(json, IntegrationMessage::class.java)
            ?: throw IllegalArgumentException("No message!")
        if (filePath != null) {
            msg.outOfBandFilename = filePath
        }
        // A missing subtype counts as 0, so subtype 3 is always refused; with a file, an empty
        // body is allowed.
        if ((msg.subtype ?: 0) !in 0..2 || (filePath == null && msg.body.isNullOrEmpty())) {
            throw IllegalArgumentException("Invalid message subtype and body combination: ${msg.subtype}")
        }
        return msg
    }

    /**
     * A message from a local app is an outgoing one, queued as the service's own messages are:
     * forward, status 1, priority 1 unless given, created now, from this unit to the default
     * destination unless given.
     */
    fun toDbMessage(msg: IntegrationMessage?): DbMessage {
        val message = DbMessage()
        val now = Clock.now()
        message.isForward = true
        // Status and priority number 1 are looked up as codes on each call.
        message.codeMsgStatus = DbAccess.getMessageStatus(1).code
        // A priority from the app is taken as a code, not a number.
        message.codeMsgPriority = msg?.codeMsgPriority ?: DbAccess.getMessagePriority(1).code
        message.subject = msg?.subject ?: ""
        // The body is stored as UTF-8 bytes; convert decodes it the same way.
        message.body = (msg?.body ?: "").toByteArray(Charsets.UTF_8)
        message.sourceAddr = msg?.sourceAddr ?: ServiceSettings.UNIT_ID.getString()
        message.destAddr = msg?.destAddr ?: ServiceSettings.DEST_ADDRESS.getString()
        message.createdTime = now
        message.lastStatusTime = now
        message.subtype = msg?.subtype ?: 0
        message.codeForm = msg?.codeForm
        message.replyGmn = msg?.replyGmn
        message.posLatitude = msg?.posLatitude
        message.posLongitude = msg?.posLongitude
        message.posTime = msg?.posTime
        message.posSpeed = msg?.posSpeed
        message.posHeading = msg?.posHeading
        // Channel 0x10 and transmission type 0 when the app gives none.
        message.transmissionChannel = msg?.transmissionChannel ?: 0x10
        message.transmissionType = msg?.transmissionType ?: 0
        // Out-of-band status 1 is set only together with a file name.
        message.isOutOfBandMessage = msg?.outOfBandFilename != null
        if (msg?.outOfBandFilename != null) {
            message.outOfBandFilename = msg.outOfBandFilename
            message.outOfBandNumMsgStatus = 1
        }
        return message
    }

    fun convert(messages: List<DbMessage>?): List<IntegrationMessage> {
        // A null list gives an empty result; a null body stays null.
        return (messages ?: emptyList()).map { m ->
            IntegrationMessage(
                m.code, m.isForward, m.subject, m.body?.toString(Charsets.UTF_8), m.sourceAddr, m.destAddr,
                m.createdTime, m.sendReceivedTime, m.codeMsgStatus, m.lastStatusTime, m.subtype,
                m.codeMsgPriority, m.codeForm, m.gmn, m.replyGmn, m.posLatitude, m.posLongitude, m.posTime,
                m.posSpeed, m.posHeading, m.transmissionChannel, m.transmittedChannel, m.transmissionType,
                m.outOfBandFilename
            )
        }
    }

    fun convertForms(forms: List<DbForm>): Any {
        // linkedMapOf keeps the keys in this order when the map is iterated.
        return forms.map { f ->
            linkedMapOf(
                "code" to f.code, "codeFormGroup" to f.codeFormGroup, "createdTime" to f.createdTime,
                "definition" to f.definition, "formReply" to f.formReply, "number" to f.number,
                "type" to f.type, "version" to f.version
            )
        }
    }
}
