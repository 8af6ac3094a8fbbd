package unnamed;

/**
 * Integer field of 1, 2 or 4 bytes, signed or unsigned, in the stream's byte order. The value is
 * held in the type of its width (see box); a write keeps only the low bytes, so it wraps.
 */
public abstract class FixedIntValue extends NumericValue {

    private final int m_width;
    private final boolean m_signed;

    protected FixedIntValue(long value, int width, boolean signed, Guard guard, Converter converter) {
        super(box(value, width, signed), guard, converter);
        m_width = width;
        m_signed = signed;
    }

    /**
     * The holder type by width: 1 byte unsigned Short, signed Byte; 2 bytes unsigned Integer,
     * signed Short; 4 bytes Long.
     */
    private static Number box(long value, int width, boolean signed) {
        switch (width) {
            case 1:
                // An unsigned byte needs a Short, because 255 does not fit a Byte.
                return signed ? (Number) Byte.valueOf((byte) value) : Short.valueOf((short) value);
            case 2:
                // An unsigned 2-byte value needs an Integer, because 65535 exceeds Short.
                return signed ? (Number) Short.valueOf((short) value) : Integer.valueOf((int) value);
            default:
                // Four bytes are always held as a Long, signed or not, so an unsigned 4294967295
                // fits.
                return Long.valueOf(value);
        }
    }

    @Override
    protected Object toHolderType(Object value) {
        // Values that are not numbers pass through unchanged.
        return (value instanceof Number) ? box(((Number) value).longValue(), m_width, m_signed) : value;
    }

    public void setNumber(long value) {
        setValue(box(value, m_width, m_signed));
    }

    public void setNumericValue(long value) {
        setNumber(value);
    }

    @Override
    public void format(DataStream stream) {
        // An absent field writes nothing and leaves the stream as it is.
        if (!isPresent())
            return;
        long value = ((Number) getStoredValue()).longValue();
        switch (m_width) {
            case 1:
                // The casts keep the low bytes: 300 in one byte writes 44.
                stream.writeByte((byte) value);
                break;
            case 2:
                stream.writeShort((short) value);
                break;
            default:
                // Any width other than 1 or 2 writes four bytes.
                stream.writeInt((int) value);
        }
    }

    @Override
    public void parse(DataStream stream) {
        if (!isPresent())
            return;
        long value;
        switch (m_width) {
            case 1:
                // Unsigned reads widen: byte 0xFF gives 255 unsigned and -1 signed.
                value = m_signed ? stream.readByte() : stream.readUnsignedByte();
                break;
            case 2:
                value = m_signed ? stream.readShort() : stream.readUnsignedShort();
                break;
            default:
                value = m_signed ? stream.readInt() : stream.readUnsignedInt();
        }
        setValue(box(value, m_width, m_signed));
    }
}
