package unnamed;

import java.util.Date;

/**
 * Clock under the name the service and the integration objects use.
 */
public class DateClock extends Clock {

    public static Date now() {
        return Clock.now();
    }

    public static Date currentTime() {
        return Clock.now();
    }

    /**
     * Clock's initial time, not the current time.
     */
    public static Date defaultDate() {
        return Clock.initialTime();
    }
}
