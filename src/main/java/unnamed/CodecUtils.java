package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Static helpers of the protocol codecs: defaults, comparisons, fixed-length text, range checks,
 * CRC-16, frame escaping (AOMIP SLIP, AMCUIP byte stuffing), hex text and MD5.
 */
public final class CodecUtils {

    private CodecUtils() {
    }

    //---- Values -------------------------------------------------------------

    public static <T> T orDefault(T value, T defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    public static <T> T valueOrDefault(T value, T defaultValue) {
        return orDefault(value, defaultValue);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    /** The value's low bits under mask; null stays null. */
    public static Integer mask(Integer value, int mask) {
        return (value == null) ? null : Integer.valueOf(value.intValue() & mask);
    }

    //---- Text ---------------------------------------------------------------

    /** The text in charset, cut or padded with zero bytes to exactly length bytes. */
    public static byte[] toFixedLengthBytes(String text, int length, String charset) {
        try {
            // Arrays.copyOf cuts longer text and pads shorter text with zero bytes: "AB" at length
            // 4 gives 41 42 00 00. The cut is by bytes, so it can fall inside a multi-byte
            // character.
            return Arrays.copyOf(text.getBytes(charset), length);
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
    }

    public static byte[] encodeFixed(String text, int length, String charset) {
        return toFixedLengthBytes(text, length, charset);
    }

    public static byte[] encodeString(String text, int length, String charset) {
        return toFixedLengthBytes(text, length, charset);
    }

    /** The bytes as text in charset, without the trailing zero bytes of a fixed-length field. */
    public static String fromBytes(byte[] bytes, String charset) {
        int length = bytes.length;
        // Only trailing zeros are dropped and zeros inside the text are kept. An all-zero field
        // gives empty text.
        while (length > 0 && bytes[length - 1] == 0)
            length--;
        try {
            return new String(bytes, 0, length, charset);
        } catch (UnsupportedEncodingException ex) {
            throw new WrappedException(ex);
        }
    }

    public static String decodeString(byte[] bytes, String charset) {
        return fromBytes(bytes, charset);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
            text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    public static String bytesToString(byte[] bytes) {
        return toHexString(bytes);
    }

    //---- Range checks (PacketException when out of range) ---------------------

    public static void checkRange(long value, long min, long max) {
        // Both bounds are inclusive.
        if (value < min || value > max)
            throw new PacketException("Value " + value + " is out of the range " + min + " to " + max + "!");
    }

    public static void checkByte(int value) {
        checkRange(value, 0, 0xFF);
    }

    public static void checkByteValue(int value) {
        checkByte(value);
    }

    public static void checkSlot(int value) {
        checkByte(value);
    }

    public static void checkDelay(int value) {
        checkRange(value, 0, 0xFFFF);
    }

    public static void checkTime(long value) {
        // Unsigned 32-bit range: 0 to 4294967295.
        checkRange(value, 0, 0xFFFFFFFFL);
    }

    //---- CRC ----------------------------------------------------------------

    /** CRC-16 (CCITT polynomial 0x1021, most significant bit first) of length bytes from offset. */
    public static short crc16(short seed, byte[] data, int offset, int length) {
        // The short seed is masked back to 16 bits because 0xFFFF is -1 as a short and would widen
        // to 0xFFFFFFFF.
        int crc = seed & 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            // Each byte enters the top of the register. Eight shifts then follow, and each one
            // XORs in 0x1021 when a 1 leaves bit 15.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return (short) crc;
    }

    public static short calculateCrc(byte[] data) {
        // With seed 0xFFFF, the ASCII bytes of "123456789" give 0x29B1.
        return crc16((short) 0xFFFF, data, 0, data.length);
    }

    /** Big-endian bytes of the value. */
    public static byte[] shortToBytes(short value) {
        // High byte first: 0x1234 gives 12 34.
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    //---- Frame escaping -----------------------------------------------------

    /**
     * Replaces each delimiter byte with escape + escDelimiter and each escape byte with escape +
     * escEscape, so the delimiter only marks frame ends.
     */
    public static byte[] escape(byte[] data, byte delimiter, byte escape, byte escDelimiter, byte escEscape) {
        DataStream out = new DataStream(ByteOrder.BIG_ENDIAN);
        for (byte b : data) {
            // Escape bytes are escaped too, so one in the data is not read as the start of a
            // sequence.
            if (b == delimiter || b == escape) {
                out.writeByte(escape);
                out.writeByte(b == delimiter ? escDelimiter : escEscape);
            } else {
                out.writeByte(b);
            }
        }
        return out.toByteArray();
    }

    /** Undoes escape; the delimiters at the frame ends are left in place. */
    public static byte[] unescape(byte[] data, byte delimiter, byte escape, byte escDelimiter, byte escEscape) {
        DataStream out = new DataStream(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < data.length; i++) {
            if (data[i] != escape) {
                out.writeByte(data[i]);
                continue;
            }
            // An escape as the last byte is read as 0. That throws unless escDelimiter or
            // escEscape is 0.
            byte next = (i + 1 < data.length) ? data[++i] : 0;
            if (next == escDelimiter)
                out.writeByte(delimiter);
            else if (next == escEscape)
                out.writeByte(escape);
            else
                throw new PacketException("Invalid escape sequence at byte " + i + "!");
        }
        return out.toByteArray();
    }

    public static byte[] byteStuff(byte[] data, byte delimiter, byte escape, byte escDelimiter, byte escEscape) {
        return escape(data, delimiter, escape, escDelimiter, escEscape);
    }

    public static byte[] byteUnstuff(byte[] data, byte delimiter, byte escape, byte escDelimiter, byte escEscape) {
        return unescape(data, delimiter, escape, escDelimiter, escEscape);
    }

    //---- Files --------------------------------------------------------------

    /** MD5 digest of the file's contents. */
    public static byte[] md5(String path) {
        // try-with-resources closes the stream on both success and failure.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 8 KB at a time, so the whole file is never held in memory.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                digest.update(buffer, 0, count);
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException ex) {
            // Both a read failure and a missing MD5 algorithm come out as WrappedException.
            throw new WrappedException(ex);
        }
    }
}
