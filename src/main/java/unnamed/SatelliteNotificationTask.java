package unnamed;

import kotlinx.coroutines.CoroutineScope;

/**
 * Parameter 588 "1[;s]": every s seconds, bus event 11 (satellite signal) with the terminal link
 * state (parameter 1055) through the facade, until the scope ends.
 */
public class SatelliteNotificationTask {

    private final CommFacade facade;

    public SatelliteNotificationTask(CommFacade facade) {
        this.facade = facade;
    }

    public void start(CoroutineScope scope, int seconds) {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
