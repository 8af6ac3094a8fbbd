package unnamed;

/**
 * The position hold parameters (ServiceSettings.HOLD_PARAMS, "mode;limit;interval;altInterval"): the mode
 * (1 = hold and send in batches), the batch limit, and the send interval in s for link mode 1 and 2.
 */
public class ParamValues {

    private final int mode;
    private final int limit;
    private final int interval;
    private final int altInterval;

    /**
     * Stored as given, with no range check; ParamRepository.parse puts the defaults in place of
     * negatives first.
     */
    public ParamValues(int mode, int limit, int interval, int altInterval) {
        this.mode = mode;
        this.limit = limit;
        this.interval = interval;
        this.altInterval = altInterval;
    }

    public int modeParam() {
        return mode;
    }

    public int limitParam() {
        return limit;
    }

    public int intervalParam() {
        return interval;
    }

    public int altIntervalParam() {
        return altInterval;
    }
}
