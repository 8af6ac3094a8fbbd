package unnamed;

/**
 * Pauses of the Knox licence flow, in milliseconds.
 */
public final class Timing {

    /** Between two polls of an activation answer (120 polls, about 2 min). */
    public static final long pollDelayMs = 1000L;
    /** Between two internet checks (24 tries, about 2 min) and after a refused key. */
    public static final long retryDelayMs = 5000L;
    /** How long a progress message stays visible. */
    public static final long progressDelayMs = 2000L;
    /** After the last of several free licence keys. */
    public static final long multiLicensePauseMs = 3000L;

    /**
     * Holds constants only. 120 polls of 1000 ms and 24 tries of 5000 ms each come to 2 minutes.
     */
    private Timing() {
    }
}
