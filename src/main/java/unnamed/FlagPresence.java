package unnamed;

/** Flag presence condition (FlagCondition) under the name of the AMCUIP packets. */
public class FlagPresence extends FlagCondition {

    public FlagPresence(BooleanFlag flag) {
        // The field is present while the flag bit is set.
        super(flag);
    }
}
