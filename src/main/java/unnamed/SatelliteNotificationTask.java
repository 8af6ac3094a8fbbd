package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Parameter 588 "1[;s]": every s seconds, bus event 11 (satellite signal) with the terminal link
 * state (parameter 1055) through the facade, until the scope ends or the service's event hub
 * stops.
 */
public class SatelliteNotificationTask {

    private final CommFacade facade;

    public SatelliteNotificationTask(CommFacade facade) {
        this.facade = facade;
    }

    /** Runs on the caller's (IO) thread: tells the apps at once, then every seconds. */
    public void start(CoroutineScope scope, int seconds) {
        facade.log(1, "Satellite notification every %d s", seconds);
        // The scope is checked once per round, so an ended scope is noticed only after the sleep.
        while (CoroutineScopeKt.isActive(scope)) {
            // Only the text "1" counts as linked; any other value, or none, sends 0.
            long linked = "1".equals(ParamStore.getValue(1055, 2)) ? 1L : 0L;
            // A false return ends the task, e.g. when the event hub has stopped.
            if (!facade.getCommManager().sendEvent(11, linked, null, null, null)) {
                return;
            }
            try {
                // Multiplying by 1000L works in long, so a large seconds value does not overflow
                // int.
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
