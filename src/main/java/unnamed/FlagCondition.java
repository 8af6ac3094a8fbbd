package unnamed;

/**
 * Satisfied while a flag bit has the expected state (set, unless told otherwise).
 */
public class FlagCondition extends Guard {

    private final BooleanFlag m_flag;
    private final boolean m_expected;

    public FlagCondition(BooleanFlag flag) {
        // By default the field is present while the flag is set.
        this(flag, true, false);
    }

    /**
     * @param expected : the flag state that makes the field present
     * @param unused : kept as given; no caller shows its meaning
     */
    public FlagCondition(BooleanFlag flag, boolean expected, boolean unused) {
        m_flag = flag;
        m_expected = expected;
    }

    /** A value given to the guarded field makes it present: the flag takes the expected state. */
    @Override
    public void update() {
        // Giving the field a value flips the flag, so the guard passes and the field gets
        // formatted.
        m_flag.set(m_expected);
    }

    @Override
    public boolean isSatisfied() {
        // Read on each check, so it follows the flag bits as parsed so far.
        return m_flag.isSet() == m_expected;
    }
}
