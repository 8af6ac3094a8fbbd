package unnamed;

/**
 * The repeating task is a thread that has the ability to interrupt itself between beats and
 * looping. In summary, you start it, it does a bunch of work, once work completes it sleeps,
 * then re-runs the code again. You have the ability to "kill" the sleep and cause it to
 * immediate run again AS LONG AS the interval is non-zero.
 */
public abstract class RepeatingTask {

    /** Milliseconds to sleep between two runs; zero runs again at once. */
    public volatile long intervalMs = 0L;

    /** Boolean set to true while we're executing some kind of work. */
    public volatile boolean busy = false;

    /** Object used to lock against the busy flag. */
    public volatile Object lock = new Object();

    /** Set when the worker thread is asked to stop. */
    public volatile boolean stopRequested;

    /** True while the worker thread runs. */
    public volatile boolean running;

    /** Thread running the work loop. */
    public WorkerThread worker;

    /**
     * Sets the interval and the worker thread name.
     */
    public RepeatingTask(final long intervalMs, String tag) {
        this.intervalMs = intervalMs;
        this.threadName = tag;
    }

    /** Used as worker thread name. */
    public String threadName = "TaskThread";

    /**
     * Interrupts the worker thread ONLY if it is not busy doing work, which means it is
     * probably sleeping. Can be used to make the task run again immediately, then go back
     * to sleep.
     */
    public synchronized void interruptIfIdle() {

        // Sanity check.
        if (worker == null) return;

        // Holding lock makes the busy check and the interrupt atomic against the worker setting
        // busy before doWork.
        synchronized(lock) {

            // Are we not doing work? If so then we're probably sleeping. Interrupt.
            if (!busy) {
                worker.interrupt();
            }
        }
    }

    /** True while a run of doWork is going on. */
    public boolean isBusy() {
        return busy;
    }

    /**
     * @return true while the worker thread runs
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /** Thread that calls doWork and sleeps between the runs. */
    public class WorkerThread extends Thread {

        public WorkerThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            running = true;
            try {

                // The stop flag is read only between runs; a run already inside doWork finishes
                // before the loop exits.
                while (!stopRequested) {
                    // busy is set and cleared under lock so interruptIfIdle cannot interrupt
                    // doWork itself, only the sleep or the gap after it.
                    synchronized(lock) {
                        busy = true;
                    }
                    doWork();
                    synchronized(lock) {
                        busy = false;
                    }
                    try {
                        // Process check.
                        if (intervalMs != 0) {

                            // Sleep until the next run.
                            sleep(intervalMs);
                        }
                    } catch (InterruptedException e1) {

                        // An interrupt without a stop request just cuts the sleep short and starts
                        // the next run at once.
                        if (stopRequested) {

                            // Are we supposed to die?
                            return;
                        }
                    }
                }
            } finally {
                // Cleared in finally so isRunning turns false even if doWork throws and ends the
                // thread.
                running = false;
            }
        }
    }

    /**
     * Performs one run of the task's work. Called repeatedly by the worker thread.
     */
    public abstract void doWork();

    /** Starts the repeating delay thread. */
    public synchronized void startWorker() {

        // Are we already running?
        if (this.isRunning()) return;

        // Get ready.
        stopRequested = false;

        // Create the thread and go go go!
        worker = new WorkerThread(threadName);
        // A thread is only started when isRunning is false, so a stopped task can be started again
        // with a fresh WorkerThread. running is set before the thread starts, so a stop right after
        // this call sees it and waits for the worker.
        running = true;
        worker.start();
    }

    /**
     * Stops the repeating delay thread and waits for it to stop.
     */
    public synchronized void stop() {
        // Waits up to Integer.MAX_VALUE milliseconds, about 24.8 days, so in practice until the
        // worker ends.
        this.stopAndWait(Integer.MAX_VALUE);
    }

    /**
     * Returns true if this service has been requested to stop (via {@link #stopAndWait},
     * {@link #stop()}, {@link #requestStop()} or via other means).
     */
    public synchronized boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Stops the repeating delay thread and waits for the provided amount of time for it to
     * stop.
     *
     * @param millis
     *            to wait for thread to stop.
     */
    public synchronized void stopAndWait(final long millis) {
        if (this.isRunning()) {

            // Prep for death.
            this.requestStop();

            // Shut up and die.
            if (worker != null) {
                // The interrupt wakes a sleeping worker so it sees stopRequested without waiting
                // out the interval.
                worker.interrupt();
            }

            try {

                // Where's the body?
                worker.join(millis);
            } catch (InterruptedException e) {

                // If there's no body, then there's nothing to do - RIP.
            }
        }
    }

    /**
     * Requests the RepeatingTask thread to stop, but does not wait for at result. When it next
     * checks the value for the stopRequested flag it will quit. This does not interrupt a
     * sleep going on in the worker thread.
     */
    public void requestStop() {
        // Not synchronized, so it can be called while another thread holds the task's monitor.
        this.stopRequested = true;
    }
}
