package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Runs doRun() at most once, even when runGuarded() is called concurrently.
abstract class GuardedTask {
    @JvmField
    @Volatile
    var done = false
    @JvmField
    val mutex = Mutex()

    abstract suspend fun doRun()

    suspend fun runGuarded() {
        // Fast path skips the lock once the task has finished; the check is repeated under the
        // lock before running.
        if (done) return
        mutex.withLock {
            if (!done) {
                doRun()
                // Set only after doRun() returns, so a throwing doRun() leaves the task to be
                // retried by the next caller.
                done = true
            }
        }
    }
}
