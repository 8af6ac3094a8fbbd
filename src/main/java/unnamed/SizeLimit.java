package unnamed;

import java.util.Arrays;

/**
 * Byte-length limit of a bytes value: a longer value is refused with PacketException. A fixed size
 * (the int constructor) also pads a shorter value with zero bytes up to that size.
 */
public class SizeLimit implements Converter {

    private long m_limit;
    /**
     * Only the int constructor sets this; setLimit changes the size but not the padding.
     */
    private final boolean m_fixed;

    /** A fixed size, such as the 3 bytes of a PLMN. */
    public SizeLimit(int size) {
        m_limit = size;
        m_fixed = true;
    }

    /**
     * @param max : largest length in bytes
     * @param flag1, flag2 : kept as given; no caller shows their meaning
     */
    public SizeLimit(long max, boolean flag1, boolean flag2) {
        m_limit = max;
        m_fixed = false;
    }

    public void setLimit(long limit) {
        m_limit = limit;
    }

    public long getLimit() {
        return m_limit;
    }

    @Override
    public Object convert(Object value) {
        // Values other than byte arrays pass through unchecked.
        if (!(value instanceof byte[]))
            return value;
        byte[] bytes = (byte[]) value;
        // The length is checked before padding, so a fixed size pads a short value but never
        // truncates a long one.
        if (bytes.length > m_limit)
            throw new PacketException("Value of " + bytes.length + " bytes is over the limit of " + m_limit + "!");
        // With a fixed size of 3, {0x01, 0x02} becomes {0x01, 0x02, 0x00}.
        return m_fixed ? Arrays.copyOf(bytes, (int) m_limit) : bytes;
    }
}
