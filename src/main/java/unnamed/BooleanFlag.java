package unnamed;

/**
 * One bit of a BitFlags holder, counted from the least significant bit.
 */
public class BooleanFlag {

    private final BitFlags m_holder;
    private final Flag m_flag;

    public BooleanFlag(BitFlags holder, int bit) {
        m_holder = holder;
        // A Flag from bit to bit, so reads and writes touch exactly that bit.
        m_flag = new Flag(bit, bit);
    }

    public boolean isSet() {
        return m_holder.isSet(m_flag);
    }

    public void set(boolean value) {
        m_holder.setBit(m_flag, value);
    }
}
