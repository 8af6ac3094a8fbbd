package unnamed;

/**
 * A request to the on-board terminal about one message, by the low 8 bits of its terminal id.
 */
public abstract class CommSatAction {

    private int extId;
    /**
     * False until setSuccess(true). Each subclass gives success its own meaning.
     */
    private boolean success;

    public int getExtId() {
        return extId;
    }

    public void setExtId(int extId) {
        this.extId = extId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
