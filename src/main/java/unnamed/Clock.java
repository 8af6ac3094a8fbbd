package unnamed;

import java.util.Date;

/**
 * The unit's clock: system time plus the offset that the server's clock sync gives.
 */
public class Clock {

    /**
     * Added to the system time on every read. Volatile so an offset set on one thread is seen by
     * all readers.
     */
    private static volatile long offset = 0L;

    /** A new Date on every call: callers change the Date they get. */
    public static Date now() {
        return new Date(currentTimeMillis());
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static long getOffset() {
        return offset;
    }

    public static void setOffset(long millis) {
        offset = millis;
    }

    /** The zero date, for times not known yet. */
    public static Date initialTime() {
        return new Date(0L);
    }
}
