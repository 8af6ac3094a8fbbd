package unnamed;

/** Flag presence condition (FlagCondition) under the name of the AAP field records. */
public class FlagGuard extends FlagCondition {

    public FlagGuard(BooleanFlag flag) {
        // The field is present while the flag bit is set.
        super(flag);
    }
}
