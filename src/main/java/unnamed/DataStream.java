/*
 * Reads and writes short and int values byte by byte, shifting each byte according to the order
 * given at construction. Writes grow the backing array on demand and raise the length only when
 * they pass its old end. Reads check remaining() first and throw PacketException rather than read
 * past the length.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Growable byte buffer with a position, read and written in one byte order (short and int values).
 * Writes overwrite at the position, so a writer can seek back and patch a size; the length is the
 * end of the written or loaded data.
 */
public class DataStream {

    private final ByteOrder m_order;
    /**
     * Capacity can exceed m_length; bytes past the length are never returned by getData and cannot
     * be read.
     */
    private byte[] m_buffer = new byte[64];
    private int m_position = 0;
    private int m_length = 0;

    public DataStream(ByteOrder order) {
        m_order = order;
    }

    //---- Buffer -------------------------------------------------------------

    /** Loads data to read: position 0, length = data.length. */
    public void setData(byte[] data) {
        // The caller's array is kept, not copied, so later writes change it until a growth swaps
        // in a new array.
        m_buffer = data;
        m_position = 0;
        m_length = data.length;
    }

    public void setBuffer(byte[] data) {
        setData(data);
    }

    public void wrap(byte[] data) {
        setData(data);
    }

    /** The bytes from 0 to the length. */
    public byte[] getData() {
        // Returns a trimmed copy, so changing the result leaves the stream untouched.
        return Arrays.copyOf(m_buffer, m_length);
    }

    public byte[] toByteArray() {
        return getData();
    }

    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        // No bounds check: a position past the length makes remaining() negative so every read
        // throws, while a write there extends the length.
        m_position = position;
    }

    public void setLength(int length) {
        ensureCapacity(length);
        m_length = length;
    }

    public int getBufferSize() {
        return m_buffer.length;
    }

    public int remaining() {
        return m_length - m_position;
    }

    private void ensureCapacity(int size) {
        // Grows to the larger of the request and double the capacity: needing 70 bytes with 64
        // gives 128, needing 200 gives 200.
        if (size > m_buffer.length)
            m_buffer = Arrays.copyOf(m_buffer, Math.max(size, m_buffer.length * 2));
    }

    //---- Writes -------------------------------------------------------------

    /** Writes the low count bytes of value in the stream's byte order. */
    private void writeNumber(long value, int count) {
        ensureCapacity(m_position + count);
        for (int i = 0; i < count; i++) {
            // Writing 0x01020304 as an int puts 0x01 first in big endian (shift 24 at i = 0) and
            // 0x04 first in little endian (shift 0).
            int shift = (m_order == ByteOrder.BIG_ENDIAN) ? (count - 1 - i) * 8 : i * 8;
            m_buffer[m_position + i] = (byte) (value >> shift);
        }
        m_position += count;
        // Seeking back to patch keeps the length: with length 10 and position 2, writeShort leaves
        // position 4 and length 10.
        m_length = Math.max(m_length, m_position);
    }

    public void writeByte(byte value) {
        writeNumber(value, 1);
    }

    public void writeShort(short value) {
        writeNumber(value, 2);
    }

    public void writeInt(int value) {
        writeNumber(value, 4);
    }

    public void writeBytes(byte[] data) {
        ensureCapacity(m_position + data.length);
        System.arraycopy(data, 0, m_buffer, m_position, data.length);
        m_position += data.length;
        m_length = Math.max(m_length, m_position);
    }

    public void writeString(String text, String charset) throws UnsupportedEncodingException {
        writeBytes(text.getBytes(charset));
    }

    //---- Reads --------------------------------------------------------------

    /** Reads count bytes as an unsigned number in the stream's byte order. */
    private long readNumber(int count) {
        checkAvailable(count);
        long value = 0;
        for (int i = 0; i < count; i++) {
            int shift = (m_order == ByteOrder.BIG_ENDIAN) ? (count - 1 - i) * 8 : i * 8;
            // Masking with 0xFF stops sign extension, so bytes FF FF read as 65535 before any
            // cast.
            value |= (m_buffer[m_position + i] & 0xFFL) << shift;
        }
        m_position += count;
        return value;
    }

    private void checkAvailable(int count) {
        // Runs before anything moves, so a failed read leaves the position unchanged.
        if (count > remaining())
            throw new PacketException("Unexpected end of data: " + count + " bytes needed, " + remaining() + " left!");
    }

    public byte readByte() {
        return (byte) readNumber(1);
    }

    public short readUnsignedByte() {
        return (short) readNumber(1);
    }

    public int readByteAsInt() {
        return readUnsignedByte();
    }

    public short readShort() {
        // The cast restores the sign: FF FF reads as -1 here but as 65535 from readUnsignedShort.
        return (short) readNumber(2);
    }

    public int readUnsignedShort() {
        return (int) readNumber(2);
    }

    public int readShortAsInt() {
        return readUnsignedShort();
    }

    public int readInt() {
        return (int) readNumber(4);
    }

    public long readUnsignedInt() {
        return readNumber(4);
    }

    public long readIntAsLong() {
        return readUnsignedInt();
    }

    public void readBytes(byte[] data) {
        checkAvailable(data.length);
        System.arraycopy(m_buffer, m_position, data, 0, data.length);
        m_position += data.length;
    }

    public void readFully(byte[] data) {
        readBytes(data);
    }

    public String readString(int length, String charset) throws UnsupportedEncodingException {
        byte[] data = new byte[length];
        readBytes(data);
        return new String(data, charset);
    }
}
