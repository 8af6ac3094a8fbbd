package unnamed

import kotlin.coroutines.coroutineContext

abstract class SessionTask : SignalResult {

    // The session is released whether doRequest completes or fails.
    final override suspend fun runWithSession(await: SignalCollector) {
        // The session takes the caller's coroutine context, so it belongs to the coroutine running
        // this call.
        val session = Session(await, coroutineContext)
        try {
            doRequest(session)
        } finally {
            session.close()
        }
    }

    abstract suspend fun doRequest(await: SignalCollector)
}
