package unnamed;

/**
 * Holder of raw bits (a flags byte, word or int) that BooleanFlag and BitRange members read and
 * change; FlagsField puts it on the wire at its width. Bits count from the least significant one.
 * The AOMIP packets reach the bits through Flag descriptors.
 */
public class BitFlags {

    /**
     * Starts with all bits clear.
     */
    private long m_bits = 0L;
    private final int m_width;

    /** A one-byte holder. */
    public BitFlags() {
        this(1);
    }

    /** @param width : size on the wire, in bytes (1, 2 or 4) */
    protected BitFlags(int width) {
        m_width = width;
    }

    public int getWidth() {
        return m_width;
    }

    public long getBits() {
        return m_bits;
    }

    public void setBits(long bits) {
        m_bits = bits;
    }

    //---- Raw value under the AOMIP names --------------------------------------

    public long getRaw() {
        return m_bits;
    }

    public void setRaw(long bits) {
        m_bits = bits;
    }

    public long longValue() {
        return m_bits;
    }

    public void assign(long bits) {
        m_bits = bits;
    }

    public void setValue(long bits) {
        m_bits = bits;
    }

    //---- Flag descriptors -----------------------------------------------------

    private static long mask(Flag flag) {
        // Ones from bit lo to bit hi. For lo 2 and hi 4: -1L >>> 61 gives 0b111, shifted left by 2
        // gives 0b11100 (28).
        return (-1L >>> (63 - (flag.hi - flag.lo))) << flag.lo;
    }

    public long getField(Flag flag) {
        // Shifted down, so the field reads as a number from 0. With bits 0b10100 and lo 2, hi 4,
        // it gives 5.
        return (m_bits & mask(flag)) >>> flag.lo;
    }

    public long getBits(Flag flag) {
        return getField(flag);
    }

    public void setField(Flag flag, long value) {
        // Bits of value beyond the field are dropped. Value 9 in a three-bit field at lo 2 stores
        // 1.
        m_bits = (m_bits & ~mask(flag)) | ((value << flag.lo) & mask(flag));
    }

    public boolean isSet(Flag flag) {
        return getField(flag) != 0;
    }

    public void setBit(Flag flag, boolean value) {
        setField(flag, value ? 1 : 0);
    }

    public void setFlag(Flag flag, Boolean value) {
        // A null value clears the bit.
        setBit(flag, Boolean.TRUE.equals(value));
    }
}
