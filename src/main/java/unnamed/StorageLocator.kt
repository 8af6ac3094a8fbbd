package unnamed

import android.content.Context
import java.io.File

/**
 * Where the local server keeps its files (the app's files folder, given at start-up) and its own
 * log, NanoServerLog.txt in that folder.
 */
object StorageLocator {

    /** Lines of the local server, timestamped, appended to NanoServerLog.txt. */
    class ServerLog : LogWriter() {
        init {
            setLoggerId("NanoServer")
            setFileName("NanoServerLog")
            enableOutputs(true, true)
        }

        fun log(category: Long, message: String) = write(category, message)
    }

    /**
     * Volatile so that a folder set on one thread is seen by the others.
     */
    @Volatile
    private var directory: File? = null

    /** The application context the server was started with, for the device readers. */
    @Volatile
    var context: Context? = null

    val logger = ServerLog()

    fun initialize(dir: String) {
        directory = File(dir)
        // The logger expects the folder path to end in a separator.
        logger.setDirectory(directory!!.absolutePath + File.separator)
    }

    fun isInitialized(): Boolean = directory != null

    /** The files folder; before initialize, the context's files folder. */
    fun storage(): File {
        // Falls back to the context's files folder and keeps it, so later calls return at once.
        directory?.let { return it }
        // With neither a folder nor a context, this throws IllegalStateException.
        val ctx = context ?: throw IllegalStateException("No storage folder yet!")
        initialize(ctx.filesDir.absolutePath)
        return directory!!
    }
}
