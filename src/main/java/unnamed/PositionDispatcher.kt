/*
 * Keeps a queue of bus positions read from a history store and sends them in packets of five,
 * through the primary or secondary sender depending on the communication mode. startService loads
 * the positions and registers a parameter listener. It then schedules a single-thread executor
 * whose ticks call flushIfPending, which launches dispatchOnce on an IO coroutine. The first
 * dispatchOnce after each (re)start sends through dispatchBatches. Later runs send through
 * sendAllBatches, and only once enough status-1 positions are queued. The flags mode, running,
 * enabled and limit are shared between the executor thread, the listener and these coroutines.
 */
package unnamed

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay

object PositionDispatcher {
    /**
     * Batch counts are the ceiling of size / 5, so 12 positions give 2 + 1 = 3 batches.
     */
    private const val PACKET_SIZE = 5

    /**
     * loadPositions appends copies here, and sendBatch removes a batch only after all of its
     * positions are marked transmitted.
     */
    val pendingPositions = LinkedList<BusPositionHistory>()
    
    /**
     * sendBatch picks the primary sender for 1 and the secondary for 2, and returns on any other
     * value; stopDispatching sets it to 0.
     */
    var mode = 1
    /**
     * scheduleDispatch creates an executor only while this is false, and the loops in sendBatch
     * end when it becomes false.
     */
    var running = false
    /**
     * shutdownExecutor sets this back to true, so the first dispatchOnce of a new schedule goes
     * through dispatchBatches.
     */
    var enabled = true
    var limit = 0
    
    var executor: ScheduledExecutorService? = null
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    
    /**
     * Codes already copied into pendingPositions, so a repeated loadPositions skips them; nothing
     * shown here clears this set.
     */
    val seenCodes = HashSet<Long?>()
    
    /**
     * In mode 2, sendBatch waits while this requester still has pendingSends.
     */
    var statusRequester: MsgStatusRequester? = null

    /** The mode listener of the latest startService; each call replaces it, so one stays registered. */
    var modeListener: ParameterListener? = null
    
    private suspend fun dispatchBatches(
        limitParam: Int,
        context: PositionsContext
    ) {
        // Only positions with numMsgStatus 1 are sent. In mode 2 with a nonzero limitParam, the
        // batch count is limitParam instead: 3 with 12 positions sends 3 batches of five, while 4
        // with 12 positions ends with an empty batch.
        val positionsLocal = LinkedList(
            pendingPositions.filter {
                it.numMsgStatus == 1
            }
        )
        
        var batches = positionsLocal.size / PACKET_SIZE +
                if (positionsLocal.size % PACKET_SIZE > 0) 1 else 0
        
        if (limitParam != 0 && context.params().currentMode() == 2) {
            batches = limitParam
        }
        
        repeat(batches) {
            val batch = positionsLocal.take(PACKET_SIZE)
            sendBatch(context, batch)
            // Dropping the sent batch from the local copy lets the next take(PACKET_SIZE) return
            // the next five positions.
            positionsLocal.removeAll(batch.toSet())
            delay(1000)
        }
        
        val s1 = "Lista de posicoes apos primeira execucao do represamento:${positionsLocal.size}."
        CommLog.log(1L, s1)
        println(s1)
    }

    /**
     * The returned list is a snapshot of the whole pending queue, not only the newly added
     * positions. It is null if the store is empty or the queue stays empty, and close runs even on
     * the early return.
     */
    fun loadPositions(positionList: HistoryWriter): List<BusPositionHistory>? {
        positionList.open()
        try {
            if (positionList.size() <= 0) return null
            
            for (item in positionList.openCursor()) {
                val position = item as BusPositionHistory
                if (!seenCodes.contains(position.code)) {
                    seenCodes.add(position.code)
                    pendingPositions.add(BusPositionHistory(position))
                }
            }
        } finally {
            positionList.close()
        }
        
        return if (pendingPositions.isNotEmpty()) pendingPositions.toList() else null
    }
    
    fun startDispatching(context: PositionsContext, params: ParamValues) {
        mode = context.serviceContext().communication().modeComm()
        // Shutting down first resets running, which scheduleDispatch needs before it will create a
        // new executor.
        shutdownExecutor()
        scope.launch {
            scheduleDispatch(context, params)
        }
    }

    fun stopDispatching() {
        mode = 0
        shutdownExecutor()
    }

    fun markTransmitted(
        position: BusPositionHistory,
        positionList: HistoryWriter,
        paramsManager: ParamsManager
    ): Boolean {
        // Only status 0 is accepted; null and every other status return false and leave the
        // position untouched.
        if (position.numMsgStatus == null || position.numMsgStatus != 0) {
            return false
        }
        
        position.numMsgStatus = 2
        position.lastStatusTime = Clock.now()
        // Channel 0 is recorded when the params report mode 1, and 1 for every other mode.
        position.transmittedChannel = if (paramsManager.currentMode() == 1) 0 else 1
        positionList.update(position)
        
        return true
    }

    fun scheduleDispatch(context: PositionsContext, params: ParamValues) {
        val modeComm = context.serviceContext().communication().modeComm()
        
        if (!running && modeComm != 0) {
            executor = Executors.newScheduledThreadPool(1)
            // The interval parameter is in seconds; 30 becomes 30000 ms. The first run starts at
            // once, and the cached mode, not modeComm, picks which interval applies.
            val interval = (if (mode == 2) {
                params.altIntervalParam()
            } else {
                params.intervalParam()
            }).toInt() * 1000
            
            running = true
            
            executor?.scheduleAtFixedRate(
                { flushIfPending(context, params) },
                0,
                interval.toLong(),
                TimeUnit.MILLISECONDS
            )
        }
    }
    
    fun startService(context: PositionsContext) {
        val holder = IntHolder()
        
        val s = ServiceSettings.HOLD_PARAMS.value as String
        val params = ParamRepository.parse(s)
        val intValue = params.modeParam().toInt()
        
        loadPositions(context.positionList())
        statusRequester = MsgStatusRequester(context.secondarySender())

        if (intValue == 1) {
            // Removing the previous listener keeps repeated startService calls from stacking
            // listeners.
            modeListener?.let { ServiceSettings.removeListener(it) }
            modeListener = object : ParameterListener() {
                override fun onParameterChanged(number: Int, type: Int, value: String) {
                    if (number != 985) return
                    
                    holder.value = context.serviceContext().communication().modeComm()
                    
                    // A changed, nonzero mode restarts dispatching, 0 stops it, and an unchanged
                    // mode is ignored.
                    if (holder.value != mode && holder.value != 0) {
                        startDispatching(context, params)
                        val s1 = "Restart no executor de represamento - ModeComm:${holder.value}."
                        CommLog.log(1L, s1)
                        println(s1)
                    } else if (holder.value == 0) {
                        stopDispatching()
                        val s1 = "Stop executor de represamento - ModeComm:${holder.value}."
                        CommLog.log(1L, s1)
                        println(s1)
                    }
                }
            }
            ServiceSettings.addListener(modeListener)
            scope.launch {
                scheduleDispatch(context, params)
            }
        }
    }

    fun dispatchOnce(context: PositionsContext, params: ParamValues) {
        val o = ServiceSettings.HOLD_PARAMS.value
        val intValue = ParamRepository.parse(o as String).limitParam().toInt()
        
        // Each run uses a new scope rather than the object's scope.
        CoroutineScope(Dispatchers.IO).launch {
            limit = ParamRepository.limitFrom(params)
            
            if (enabled) {
                dispatchBatches(intValue, context)
                enabled = false
            } else {
                val positionsLocal = LinkedList(
                    pendingPositions.filter { 
                        it.numMsgStatus == 1
                    }
                )
                
                // positionsLocal is a copy and never grows: below limit there is nothing to send in this
                // run.
                if (positionsLocal.size < limit) {
                    return@launch
                }
                
                // In mode 2 with a nonzero limit parameter, a single pass of up to limit positions
                // is sent.
                if (intValue != 0 && context.params().currentMode() == 2) {
                    sendAllBatches(positionsLocal, context)
                    enabled = false
                    return@launch
                }
                
                // Each pass removes up to limit positions from the copy: with limit 10 and 23
                // positions, two passes run, and the remaining 3 wait.
                while (limit > 0 && positionsLocal.size >= limit) {
                    sendAllBatches(positionsLocal, context)
                }
                
                enabled = false
            }
        }
    }
    
    // Sends one batch again and again until every position in it is marked transmitted or dispatching stops.
    private suspend fun sendBatch(context: PositionsContext, list: List<BusPositionHistory>) {
        statusRequester = MsgStatusRequester(context.secondarySender())
        
        var isSent = false
        send@ while (!isSent && running) {
            // Mode is re-read on every attempt, so a mode change during a send switches the
            // sender.
            val sender: Sender = if (mode == 1) {
                // In mode 1, waits in one-second steps until sending is allowed or dispatching
                // stops.
                while (!context.serviceContext().canSend() && running) {
                    delay(1000)
                }
                context.primarySender()
            } else if (mode == 2) {
                val now = android.os.SystemClock.elapsedRealtime()
                if (!context.serviceContext().isIdle() 
                    && now > 0 
                    && (statusRequester?.pendingSends ?: emptyList<SenderResult>()).isNotEmpty()) {
                    // 100_000 * 60 / 100 = 60000 ms, one minute, before checking again.
                    delay(100_000 * 60 / 100)
                    continue
                }
                context.secondarySender()
            } else {
                return
            }
            
            sender.send(list)
            
            if (sender is CellularSender) {
                context.params().onCellularSend()
            } else if (sender is SatelliteSender) {
                context.params().onSatelliteSend()
            }
            
            for (position in list) {
                // A single false restarts the whole attempt, so the entire batch is sent again.
                if (!markTransmitted(position, context.positionList(), context.params())) {
                    continue@send
                }
            }
            
            pendingPositions.removeAll(list.toSet())
            isSent = true
        }
    }

    private suspend fun sendAllBatches(positions: LinkedList<BusPositionHistory>, context: PositionsContext) {
        // Only the first limit positions are sent: limit 12 gives batches of 5, 5 and 2.
        val chunk = positions.take(limit)
        val batches = (chunk.size / PACKET_SIZE + 
                if (chunk.size % PACKET_SIZE > 0) 1 else 0)
        
        repeat(batches) {
            val batch = chunk.drop(it * PACKET_SIZE).take(PACKET_SIZE)
            sendBatch(context, batch)
            // Removing from the caller's list is what lets the while loop in dispatchOnce move
            // forward.
            positions.removeAll(batch.toSet())
            delay(1000)
        }
        
        println("ListMngrPosition size after attempt to send: ${pendingPositions.size} .")
    }
    
    fun shutdownExecutor() {
        // shutdown lets a task that is already running finish, and resetting both flags prepares a
        // fresh schedule.
        executor?.shutdown()
        running = false
        enabled = true
    }
    
    fun flushIfPending(context: PositionsContext, params: ParamValues) {
        // dispatchOnce returns once its coroutine is launched, so a tick does not wait for an
        // earlier send to finish.
        if (pendingPositions.isNotEmpty()) {
            dispatchOnce(context, params)
        }
    }
}
