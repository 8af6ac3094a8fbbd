package unnamed;

/**
 * Bits lo to hi (inclusive, from the least significant bit) of a BitFlags holder, read and
 * written as one number.
 */
public class BitRange {

    private final BitFlags m_holder;
    private final Flag m_flag;

    public BitRange(BitFlags holder, int lo, int hi) {
        m_holder = holder;
        m_flag = new Flag(lo, hi);
    }

    public int get() {
        // Cast to int, so a range wider than 32 bits loses its high bits.
        return (int) m_holder.getField(m_flag);
    }

    public void set(int value) {
        // A negative value sign-extends, so -1 sets every bit of the range.
        m_holder.setField(m_flag, value);
    }

    public int getValue() {
        return get();
    }

    public void setValue(int value) {
        set(value);
    }

    public void setBits(long value) {
        m_holder.setField(m_flag, value);
    }
}
