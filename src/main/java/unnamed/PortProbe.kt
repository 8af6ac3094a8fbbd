package unnamed

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Tells whether something accepts connections on a local port. The connect runs on a worker thread,
 * since callers are on the main thread; no answer within 300 ms or any failure counts as not listening.
 */
class PortProbe(private val port: Int) {

    fun isListening(): Boolean {
        val probe = FutureTask {
            // The socket is closed after connecting; any connect error ends the task with an
            // exception.
            Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300) }
            true
        }
        // Daemon, so a probe that hangs does not keep the process alive.
        Thread(probe, "PortProbe").apply { isDaemon = true }.start()
        return try {
            probe.get(300, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // Interrupts the worker; its connect still ends by its own 300 ms timeout.
            probe.cancel(true)
            false
        }
    }
}
