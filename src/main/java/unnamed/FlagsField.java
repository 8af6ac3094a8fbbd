package unnamed;

/**
 * Puts a BitFlags holder on the wire: its bits at its width (1, 2 or 4 bytes), when the guard
 * passes. Parsing loads the holder, so the guards that read its flags see the received bits.
 */
public class FlagsField extends BinaryField {

    private final BitFlags m_holder;
    private final Guard m_guard;
    private final int m_order;

    public FlagsField(BitFlags holder) {
        this(holder, null);
    }

    public FlagsField(BitFlags holder, Guard guard) {
        m_holder = holder;
        m_guard = guard;
        // The order is taken at construction, so a field built earlier comes earlier on the wire.
        m_order = FieldOrder.next();
    }

    public Guard getGuard() {
        return m_guard;
    }

    @Override
    public void format(DataStream stream) {
        // Format and parse apply the same guard, so a skipped field writes and reads no bytes, and
        // both sides stay aligned.
        if (m_guard != null && !m_guard.isSatisfied())
            return;
        long bits = m_holder.getBits();
        // Any width other than 1 or 2 writes four bytes.
        switch (m_holder.getWidth()) {
            case 1:
                stream.writeByte((byte) bits);
                break;
            case 2:
                stream.writeShort((short) bits);
                break;
            default:
                stream.writeInt((int) bits);
        }
    }

    @Override
    public void parse(DataStream stream) {
        if (m_guard != null && !m_guard.isSatisfied())
            return;
        switch (m_holder.getWidth()) {
            case 1:
                // Unsigned reads, so the top bit lands as a plain bit, not a sign.
                m_holder.setBits(stream.readUnsignedByte());
                break;
            case 2:
                m_holder.setBits(stream.readUnsignedShort());
                break;
            default:
                m_holder.setBits(stream.readUnsignedInt());
        }
    }

    @Override
    public int getOrder() {
        return m_order;
    }
}
