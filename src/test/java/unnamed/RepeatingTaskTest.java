package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The worker base of the comm core: runs doWork, wakes early on interruptIfIdle, stops on request. */
@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {

    /**
     * The interval is a minute, so within the 5-second waits only the first run and one run
     * brought by interruptIfIdle can release a permit.
     */
    @Test
    public void runsWakesEarlyAndStops() throws Exception {
        // Each doWork releases one permit and each tryAcquire takes one, so every assertion waits
        // for a run of its own.
        final Semaphore runs = new Semaphore(0);
        RepeatingTask task = new RepeatingTask(60_000L, "test-task") {
            @Override
            public void doWork() {
                runs.release();
            }
        };
        task.startWorker();
        assertTrue("first run", runs.tryAcquire(5, TimeUnit.SECONDS));
        // The interval is a minute: only the wake-up can bring the second run this soon.
        Thread.sleep(100);
        task.interruptIfIdle();
        assertTrue("woken run", runs.tryAcquire(5, TimeUnit.SECONDS));
        task.stopAndWait(5_000L);
        assertFalse(task.isRunning());
        assertTrue(task.isStopRequested());
    }

    @Test
    public void aStopRightAfterTheStartEndsTheWorker() throws Exception {
        RepeatingTask task = new RepeatingTask(60_000L, "test-task") {
            @Override
            public void doWork() {
            }
        };
        task.startWorker();
        try {
            // The stop comes before the worker may even have made its first run, and the worker
            // must still have ended within the 5 seconds.
            task.stopAndWait(5_000L);
            assertFalse(task.worker.isAlive());
        } finally {
            // If the worker outlived the wait, this stop and interrupt keep it from running on
            // into later tests.
            task.requestStop();
            task.worker.interrupt();
        }
    }
}
