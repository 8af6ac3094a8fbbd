package unnamed;

/**
 * Presence condition of a field: when it is not satisfied the field is neither written nor read.
 */
public abstract class Guard {

    public abstract boolean isSatisfied();

    /** Called when the guarded field is given a value; a flag guard marks the field present. */
    public void update() {
    }

    /**
     * isActive, isEnabled and isMet all defer to isSatisfied, so subclasses override only that.
     */
    public boolean isActive() {
        return isSatisfied();
    }

    public boolean isEnabled() {
        return isSatisfied();
    }

    public boolean isMet() {
        return isSatisfied();
    }
}
