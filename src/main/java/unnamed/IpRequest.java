package unnamed;

/**
 * The IP address asked of the external device; cleared when the baptism status turns 2 or 4.
 */
public class IpRequest {

    /**
     * Volatile so a write on one thread is seen by readers on others; a read followed by a set is
     * still not atomic.
     */
    public static volatile String ipRequested = "";
}
