package unnamed;

/**
 * Gets each new position fix.
 */
public interface PositionFixListener {

    /**
     * Fields whose has-flag is false were not reported with this fix.
     */
    void handle(PositionFix event);
}
