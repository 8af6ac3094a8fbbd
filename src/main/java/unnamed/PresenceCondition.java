package unnamed;

/** Flag presence condition (FlagCondition) under the name of the AMCUIP records. */
public class PresenceCondition extends FlagCondition {

    public PresenceCondition(BooleanFlag flag) {
        super(flag);
    }

    /**
     * The third argument is passed on to FlagCondition unchanged; nothing in this class reads it.
     */
    public PresenceCondition(BooleanFlag flag, boolean expected, boolean unused) {
        super(flag, expected, unused);
    }
}
