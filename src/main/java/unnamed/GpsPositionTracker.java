/*
 * Keeps the current cellular fix delivered through handle() and the satellite fix delivered
 * through onSatellitePosition(), and exposes both through getPositionAge() and
 * getLatestPositionAge(). Each repeating run of doWork() does three steps in order: it writes the
 * cellular fix to the last-position store, queues history records at configured intervals, and
 * re-enables or restarts the GPS provider. cellLock guards lastPosition and hasNewPosition, and
 * satLock guards lastSatPosition. The constructor calls loadPositions() first, which seeds these
 * fields from stored rows so that lastPosition is non-null before any fix arrives.
 */
package unnamed;

import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GpsPositionTracker extends RepeatingTask implements PositionFixListener {
    public volatile PositionFix lastPosition;
    /**
     * Wait before an enable attempt: manageGps sets it back to 5000 after a successful enable and
     * to 180000 after a failed one.
     */
    public long retryDelayMs = 5000L; // 5-180s
    public long lastSendNanos = 0;
    public long lastHistoryNanos = 0;
    /**
     * Epoch seconds of the fix seen at the last history interval, used to detect a position that
     * has not changed.
     */
    public long lastHistorySeconds = 0;
    public long lastCellUpdateNanos = 0;
    public long lastSatUpdateNanos = 0;
    public boolean gpsOffPending = false;
    public long gpsOffStartMs = 0;
    /**
     * Start of the five-minute no-new-fix window in manageGps; handle() and the restart step both
     * move it forward.
     */
    public long gpsOnStartNanos = System.nanoTime();
    /**
     * 1 selects the cellular interval settings and 2 the satellite ones; any other value yields
     * interval 0, so recordHistory writes nothing.
     */
    public int positionSource = 1;
    public boolean hasNewPosition = false;
    public volatile Object cellLock = new Object();
    public volatile Object satLock = new Object();
    public ServiceSettings.ParameterListener settingListener = new ServiceSettings.ParameterListener() {
        @Override
        public void onParameterChanged(int number, int type, String value) {
            // A setting value of zero is ignored, so the current source stays in effect.
            if (number == 985 && context.getSettings().getHistoryIntervalSource() != 0) {
                positionSource = context.getSettings().getHistoryIntervalSource();
            }
        }
    };
    public GpsProvider gpsProvider = null;
    /**
     * Mutated in place with copyFrom under satLock rather than replaced.
     */
    public volatile BusPositionLast lastSatPosition = new BusPositionLast();
    public CommManager context;
    public HistoryWriter historyWriter;
    public PositionDao positionDao;

    public GpsPositionTracker(CommManager context) {
        super(1000L, GpsPositionTracker.class.getSimpleName());

        this.context = context;
        historyWriter = context.getPositionHistoryQueue();
        positionDao = DaoFactory.getPositionDao();

        loadPositions();
        ServiceSettings.addListener(settingListener);
    }

    @Override
    public void handle(PositionFix event) {
        synchronized (cellLock) {
            hasNewPosition = true;

            // Requires lastPosition to be non-null, which loadPositions guarantees.
            Date prevTime = lastPosition.getPositionTime();
            lastPosition = event;
            // The update time moves only when the fix time changes, and gpsOnStartNanos follows
            // it, so a stream of fixes with an unchanged time still lets the restart timer in
            // manageGps run out.
            if (!prevTime.equals(event.getPositionTime())) {
                lastCellUpdateNanos = System.nanoTime();
            }
            gpsOnStartNanos = lastCellUpdateNanos;
        }
    }


    @Override
    public void doWork() {
        // Catching Throwable keeps failures, including the rethrow from manageGps, inside this
        // run; a step that throws skips the steps after it until the next run.
        try {
            sendLastPosition();
            recordHistory();
            manageGps();
        } catch (Throwable t) {
            CommLog.logErrorFormatted(4L, t, "ERROR %s: ", getClass().getSimpleName());
        }
    }

    @Override
    public synchronized void startWorker() {
        super.startWorker();
    }

    @Override
    public synchronized void stopAndWait(long timeoutMs) {
        // Local copy so that the null check and removeListener use the same reference.
        GpsProvider gpsProvider = this.gpsProvider;
        if (gpsProvider != null) {
            gpsProvider.removeListener(this);
        }

        super.stopAndWait(timeoutMs);
    }

    public final void manageGps() {
        int optionalCapabilities;

        if (gpsProvider != null) {
            optionalCapabilities = ((Integer) ServiceSettings.OPTIONAL_CAPABILITIES.getValue()).intValue();

            // When bit 4 of the optional capabilities is set, GPS management is skipped entirely.
            if ((optionalCapabilities & 4) == 0) {
                if (!gpsProvider.isEnabled(1)) {
                    // The first tick that sees GPS off only records the time in milliseconds. For
                    // example, off at 10000 ms with retryDelayMs 5000 means enable is first tried
                    // on a tick at or after 15000 ms.
                    if (!gpsOffPending) {
                        gpsOffPending = true;
                        gpsOffStartMs = System.nanoTime() / 1000 / 1000;
                    } else {
                        if (gpsOffStartMs != 0 && (System.nanoTime() / 1000 / 1000 - gpsOffStartMs) >= retryDelayMs) {
                            gpsOffPending = false;
                            gpsOffStartMs = 0;
                            CommLog.log(1L, "Gps is off! Turning it on...");
                            try {
                                if (gpsProvider.enable(1)) {
                                    retryDelayMs = 5000L;
                                    CommLog.log(1L, "Gps was turned on!");
                                } else {
                                    retryDelayMs = 60 * 3 * 1000;
                                    CommLog.logFormatted(1L, "Can't turn Gps on! Waiting %d ms", retryDelayMs);
                                }
                            } catch (Throwable t) {
                                retryDelayMs = 60 * 3 * 1000; // retry after 3 minutes
                                CommLog.logErrorFormatted(4L, t, "Can't turn Gps on! Waiting %d ms", retryDelayMs);
                                // Rethrown after the longer delay is set, so doWork logs it again
                                // and skips the rest of that run.
                                throw t;
                            }
                        }
                    }
                } else {
                    // Restart the GPS when no new position has arrived for 5 minutes
                    if (((System.nanoTime() - gpsOnStartNanos) / 1000 / 1000) > 1000 * 60 * 5) {
                        // The timer is reset before disabling, so the next restart is at least
                        // five minutes away. Once disabled, the off branch re-enables GPS after
                        // retryDelayMs.
                        gpsOnStartNanos = System.nanoTime();
                        CommLog.log(1L, "Restarting Gps! Turning it off...");
                        if (gpsProvider.disable(1)) {
                            CommLog.log(1L, "Gps was turned off!");
                        } else {
                            CommLog.log(1L, "Can't turn Gps off!");
                        }
                    }
                }
            }
        }
    }

    public final void recordHistory() {
        int timeOn = 0;
        int timeIdle = 0;
        int reason = 0;
        long intervalNanos = 0;
        BusPositionHistory historyPosition;
        long positionSeconds = 0;
        boolean ignore;
        // The interval settings are in seconds; the variable holds seconds until the
        // multiplication below. For example, on=30 and idle=120 gives reason 1 and 30000000000 ns.
        if (positionSource == 1) {
            timeOn = ((Integer) ServiceSettings.CELL_HISTORY_INTERVAL_ON.getValue()).intValue();
            timeIdle = ((Integer) ServiceSettings.CELL_HISTORY_INTERVAL_IDLE.getValue()).intValue();
            reason = chooseInterval(timeOn, timeIdle);
            if (reason == 0) {
                intervalNanos = timeIdle;
            } else if (reason == 1) {
                intervalNanos = timeOn;
            }
        } else if (positionSource == 2) {
            timeOn = ((Integer) ServiceSettings.SAT_HISTORY_INTERVAL_ON.getValue()).intValue();
            timeIdle = ((Integer) ServiceSettings.SAT_HISTORY_INTERVAL_IDLE.getValue()).intValue();
            reason = chooseInterval(timeOn, timeIdle);
            if (reason == 0) {
                intervalNanos = timeIdle;
            } else if (reason == 1) {
                intervalNanos = timeOn;
            }
        }
        intervalNanos *= 1000000000L;

        // An interval of 0 turns history off; lastHistoryNanos of 0 makes the first eligible run
        // write at once.
        if (intervalNanos != 0 && (lastHistoryNanos == 0 || (System.nanoTime() - lastHistoryNanos) > intervalNanos)) {
            synchronized (cellLock) {
                historyPosition = PositionMapper.toPositionHistory(lastPosition);
                positionSeconds = lastPosition.getPositionTime().getTime() / 1000;
            }
            // A fix counts as repeated when its epoch second equals the last one written; it is
            // dropped only when the ignore setting is non-zero.
            ignore = ((Integer) ServiceSettings.IGNORE_REPEATED_POSITIONS.getValue()).intValue() != 0 && lastHistorySeconds == positionSeconds;
            if (!ignore) {
                historyPosition.setReason(reason);
                historyWriter.add(historyPosition);
            }

            // This check runs whether or not the ignore setting is on.
            if (lastHistorySeconds == positionSeconds) {
                CommLog.log(1L, "Repeated position - turn on screen!");
                gpsProvider.wakeScreen();
            }

            lastHistoryNanos = System.nanoTime();
            // Stored for the repeat comparison on the next interval.
            lastHistorySeconds = lastPosition.getPositionTime().getTime() / 1000;
            CommLog.logFormatted(1L, "MIPR %s, Reason: %d %s", positionSource == 1 ? "Cellular" : "Satellite", reason, ignore ? "Ignored!" : "");
        }
    }

    /**
     * Fills result with a snapshot of the chosen source and returns the milliseconds since that
     * source's fix time last changed: 0 means cellular, 1 means satellite, and anything else
     * returns Long.MAX_VALUE.
     */
    public long getPositionAge(int sourceType, BusPositionLast result) {
        if (sourceType == 0) {
            synchronized (cellLock) {
                result.copyFrom(PositionMapper.toPositionLast(lastPosition));
                return (System.nanoTime() - lastCellUpdateNanos) / 1000 / 1000;
            }
        } else if (sourceType == 1) {
            synchronized (satLock) {
                result.copyFrom(lastSatPosition);
            }
            return (System.nanoTime() - lastSatUpdateNanos) / 1000 / 1000;
        } else {
            CommLog.logFormatted(4L, "Invalid position type: %d", sourceType);
            return Long.MAX_VALUE; // large number
        }
    }
    public long getLatestPositionAge(BusPositionLast result) {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        long latestSourceAge;

        // A smaller elapsed time means more recent; cellular wins only when strictly more recent,
        // so ties go to satellite.
        if (((System.nanoTime() - lastCellUpdateNanos) / 1000 / 1000) < ((System.nanoTime() - lastSatUpdateNanos) / 1000 / 1000)) {
            latestSourceAge = getPositionAge(0, result);
        } else {
            latestSourceAge = getPositionAge(1, result);
            // A satellite fix older than the configured minimum epoch second falls back to the
            // cellular snapshot.
            if (result.getPositionTime().getTime() / 1000 < (Long) ServiceSettings.MIN_VALID_POSITION_TIME.getValue()) {
                CommLog.logFormatted(4L, "*** Invalid Sat position time: \"%s\"! Position discarded!", formatter.format(result.getPositionTime()));
                latestSourceAge = getPositionAge(0, result);
            }
        }
        return latestSourceAge;
    }

    // Returns 0 to use the idle interval, 1 to use the on interval
    public final int chooseInterval(int onInterval, int idleInterval) {
        // Picks the smaller non-zero interval. (0, 60) returns 0, meaning idle 60; (60, 0) returns
        // 1, meaning on 60; (0, 0) returns 0 with interval 0, so no history is written.
        boolean idleChosen = idleInterval < onInterval ? idleInterval != 0 : onInterval == 0;

        return idleChosen ? 0 : 1;
    }

    public final void loadPositions() {
        // Reads every stored last-position row; each source type is expected to have at most one.
        List<BusPositionLast> list = positionDao.list(null, false);
        BusPositionLast clear = PositionMapper.toPositionLast(new PositionFix());

        synchronized (cellLock) {
            int cellCount = 0;
            int satCount = 0;
            for (BusPositionLast pos : list) {
                if (pos.getSourceType().intValue() == 0) {
                    cellCount++;
                } else if (pos.getSourceType().intValue() == 1) {
                    satCount++;
                    synchronized (satLock) {
                        lastSatPosition.copyFrom(pos);
                    }
                }
                // lastPosition ends as the newest stored fix of either source type.
                if (lastPosition != null) {
                    if (lastPosition.getPositionTime().getTime() < pos.getPositionTime().getTime()) {
                        lastPosition = PositionMapper.toPositionFix(pos);
                    }
                } else {
                    lastPosition = PositionMapper.toPositionFix(pos);
                }
            }
            // A duplicate row for either source type deletes all rows, and both rows are recreated
            // below from an empty fix.
            if (cellCount > 1 || satCount > 1) {
                CommLog.log(4L, "ERROR: Too many positions in PositionLast Table! Deleting...");
                positionDao.delete(null, null, false);
                lastPosition = null;
                cellCount = satCount = 0;
            }
            if (lastPosition == null) {
                lastPosition = new PositionFix();
            }
            // The same empty row object is reused for both inserts, with only the source type and
            // update time changed between them.
            if (cellCount == 0) {
                clear.setSourceType(0);
                clear.setLastUpdTime(Clock.now());
                positionDao.insert(clear);
            }
            if (satCount == 0) {
                clear.setSourceType(1);
                clear.setLastUpdTime(Clock.now());
                positionDao.insert(clear);
                lastSatPosition.copyFrom(clear);
            }
        }
    }

    public final void sendLastPosition() {
        Date now = Clock.now();

        // Writes at most once per 5000 ms, and only when handle() has delivered a fix since the
        // last write.
        if (hasNewPosition && (lastSendNanos == 0 || (System.nanoTime() - lastSendNanos) / 1000000 > 5000L)) {
            BusPositionLast p;
            synchronized (cellLock) {
                p = PositionMapper.toPositionLast(lastPosition);
                // The flag is cleared together with the snapshot, so a fix arriving after this
                // point sets it again for the next write.
                hasNewPosition = false;
            }
            // Passed as the second argument to update with only source type 0 set, the same type
            // stored for the cellular row in loadPositions.
            BusPositionLast clear = new BusPositionLast();
            clear.setSourceType(0);
            // Age in whole seconds between wall-clock now and the fix time; for example, now
            // 12:00:10 with a fix at 12:00:04 gives 6.
            p.setAging((int) ((now.getTime() - lastPosition.getPositionTime().getTime()) / 1000));
            p.setSourceType(0);
            p.setLastUpdTime(Clock.now());
            positionDao.update(p, clear, true, false);
            lastSendNanos = System.nanoTime();
        }
    }


    public void setGpsProvider(GpsProvider gpsProvider) {
        this.gpsProvider = gpsProvider;
        if (gpsProvider != null) {
            try {
                try {
                    // Registers with type 3 first. On success it returns without sending status
                    // 23; on a SecurityException it retries with type 2.
                    gpsProvider.addListener(this, 3);
                    return;
                } catch (SecurityException se) {
                    CommLog.logErrorFormatted(4L, se, "The system does not have permission to access fine location! Error %s: ", getClass().getSimpleName());
                    CommLog.log(1L, "Trying to use network location only...");
                    try {
                        this.gpsProvider.addListener(this, 2);
                    } catch (Throwable t2) {
                        CommLog.logErrorFormatted(4L, t2, "Can't uset network location either! ERROR %s: ", getClass().getSimpleName());
                    }
                }
            } catch (Throwable th) {
                // Status 23 is also sent when a throwable other than SecurityException escapes,
                // before it is rethrown.
                this.context.sendStatus(23, 2L, 2L);
                throw th;
            }
            // Reached only after the type 3 registration failed, whether or not the type 2
            // fallback worked.
            this.context.sendStatus(23, 2L, 2L);
        }
    }

    public void onSatellitePosition(BusPositionLast position) {
        BusPositionLast clear = new BusPositionLast();
        Integer satellite = 1;
        clear.setSourceType(satellite);
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

        // Fixes timed before the configured minimum epoch second are dropped without touching the
        // store or memory.
        if (position.getPositionTime().getTime() / 1000 < (Long) ServiceSettings.MIN_VALID_POSITION_TIME.getValue()) {
            CommLog.logFormatted(4L, "*** Invalid Sat position time: \"%s\"! Position discarded!", formatter.format(position.getPositionTime()));
            return;
        }

        position.setSourceType(satellite);
        position.setLastUpdTime(Clock.now());
        // The store is updated before the in-memory copy.
        positionDao.update(position, clear, true, false);
        synchronized (satLock) {
            Date prevTime = lastSatPosition.getPositionTime();
            lastSatPosition.copyFrom(position);
            // The update time advances only when the fix time differs from the held one.
            if (!prevTime.equals(position.getPositionTime())) {
                lastSatUpdateNanos = System.nanoTime();
            }
        }
    }
}
