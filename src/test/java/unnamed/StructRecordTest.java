/*
 * Tests the binary field layer that protocol records build on, using big-endian DataStreams
 * throughout. It covers a flag-guarded optional field, length and count prefixes, signed and
 * unsigned read-back at each width, and the size limit an AAP property value enforces until its
 * long-size flag is set. formatted writes one field to bytes. parsed reads bytes back into a field
 * and fails if any byte is left, which catches a field that reads too few bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/** The field rules the codecs rest on: guards, length and count prefixes, unsigned widths, size limits. */
public class StructRecordTest {

    /**
     * A one-byte flag set whose bit 0 is the present flag that guards Optional.
     */
    public static final class TestFlags extends BitFlags8 {
        public final BooleanFlag present = new BooleanFlag(this, 0);
    }

    /**
     * The expected bytes show the fields go on the wire in declaration order: the flag byte, then
     * the two-byte Optional only while present is set, then Last.
     */
    public static final class GuardedRecord extends StructRecord {
        public final TestFlags Flags1 = new TestFlags();
        protected final FlagsField m_flags1 = new FlagsField(Flags1);
        public final UInt16Value Optional = new UInt16Value(0, new FlagCondition(Flags1.present));
        public final UInt8Value Last = new UInt8Value(0);

        public GuardedRecord() {
            super(ByteOrder.BIG_ENDIAN);
        }
    }

    private static byte[] formatted(BinaryField field) {
        DataStream stream = new DataStream(ByteOrder.BIG_ENDIAN);
        field.format(stream);
        return stream.toByteArray();
    }

    private static <T extends BinaryField> T parsed(T field, byte[] bytes) {
        DataStream stream = new DataStream(ByteOrder.BIG_ENDIAN);
        stream.setData(bytes);
        field.parse(stream);
        assertEquals("bytes left", 0, stream.remaining());
        return field;
    }

    @Test
    public void guardsSkipAbsentFields() {
        GuardedRecord record = new GuardedRecord();
        record.Last.setNumber(9);
        // With Optional never set, the flag byte is 0 and only Last's 9 follows.
        assertArrayEquals(new byte[] { 0, 9 }, record.format());
        // Giving the guarded field a value sets its flag.
        record.Optional.setNumber(0x1234);
        assertTrue(record.Flags1.present.isSet());
        assertArrayEquals(new byte[] { 1, 0x12, 0x34, 9 }, record.format());

        GuardedRecord absent = new GuardedRecord();
        // Flag 0 means Optional is skipped, so it keeps its initial 0 and the next byte, 9, goes
        // to Last.
        absent.parse(new byte[] { 0, 9 });
        assertFalse(absent.Flags1.present.isSet());
        assertEquals(Integer.valueOf(0), absent.Optional.getValue());
        assertEquals(Short.valueOf((short) 9), absent.Last.getValue());
        GuardedRecord present = new GuardedRecord();
        present.parse(new byte[] { 1, 0x12, 0x34, 9 });
        assertEquals(Integer.valueOf(0x1234), present.Optional.getValue());
    }

    @Test
    public void lengthAndCountPrefixes() {
        byte[] ab = { 'a', 'b' };
        // Length types -1, -2 and -3 give 1-, 2- and 4-byte length prefixes before "ab". A
        // positive 2 is a fixed length with no prefix.
        assertArrayEquals(new byte[] { 2, 'a', 'b' }, formatted(new BytesValue(-1, ab, "ISO-8859-1")));
        assertArrayEquals(new byte[] { 0, 2, 'a', 'b' }, formatted(new BytesValue(-2, ab, "ISO-8859-1")));
        assertArrayEquals(new byte[] { 0, 0, 0, 2, 'a', 'b' }, formatted(new BytesValue(-3, ab, "ISO-8859-1")));
        assertArrayEquals(new byte[] { 'a', 'b' }, formatted(new BytesValue(2, ab, "ISO-8859-1")));
        assertEquals("ab", parsed(new BytesValue(-2), new byte[] { 0, 2, 'a', 'b' }).getText());

        int[] lengthTypes = { -1, -2, -3 };
        for (int i = 0; i < lengthTypes.length; i++) {
            PropertyValueList<Long> list = new PropertyValueList<>(lengthTypes[i], Long.class, new LongValue(0L));
            list.add(7L);
            list.add(0xFFFFFFFFL);
            byte[] bytes = formatted(list);
            // i = 0, 1 and 2 give prefixes of 1, 2 and 4 bytes, 4 because -3 means four. The two
            // LongValue entries add 4 bytes each, and the big-endian count 2 sits in the prefix's
            // last byte.
            int prefix = (i == 2) ? 4 : i + 1;
            assertEquals(prefix + 8, bytes.length);
            assertEquals(2, bytes[prefix - 1]);
            PropertyValueList<Long> copy = parsed(new PropertyValueList<Long>(lengthTypes[i], Long.class, new LongValue(0L)), bytes);
            // 0xFFFFFFFF survives the round trip as an unsigned value.
            assertEquals(Arrays.asList(7L, 0xFFFFFFFFL), Arrays.asList(copy.get(0), copy.get(1)));
        }
    }

    @Test
    public void widthsReadBackUnsignedOrSigned() {
        byte[] ones = { -1, -1, -1, -1 };
        // All-ones bytes read as 255, 65535 and 4294967295 for the unsigned widths, and as -1 for
        // ByteValue and SignedLongValue.
        assertEquals(Short.valueOf((short) 255), parsed(new UInt8Value(0), Arrays.copyOf(ones, 1)).getValue());
        assertEquals(Integer.valueOf(65535), parsed(new UInt16Value(0), Arrays.copyOf(ones, 2)).getValue());
        assertEquals(Long.valueOf(0xFFFFFFFFL), parsed(new UInt32Value(0), ones).getValue());
        assertEquals(Byte.valueOf((byte) -1), parsed(new ByteValue(0), Arrays.copyOf(ones, 1)).getValue());
        assertEquals(Long.valueOf(-1L), parsed(new SignedLongValue(0), ones).getValue());
        // -5514 in 16-bit two's complement is 65536 - 5514 = 60022, which is 0xEA76.
        assertArrayEquals(new byte[] { (byte) 0xEA, 0x76 }, formatted(new SignedValue(-5514)));
        assertEquals(Short.valueOf((short) -5514), parsed(new SignedValue(0), new byte[] { (byte) 0xEA, 0x76 }).getValue());
    }

    @Test
    public void sizeLimitRejectsOverLongValue() {
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        AapFieldRecPropertyValue value = new AapFieldRecPropertyValue();
        try {
            // 300 bytes exceed the 255 a one-byte length can hold, so setText throws
            // PacketException.
            value.PropertyValue.setText(new String(text));
            fail("300 bytes accepted under the one-byte length");
        } catch (PacketException expected) {
        }
        // With the long-size flag set, the same text is accepted.
        value.Flags1.longSizeFlag.set(true);
        value.PropertyValue.setText(new String(text));
        byte[] bytes = value.format();
        // flags, property id (2 bytes), then the four-byte length 300
        assertArrayEquals(new byte[] { 4, 0, 0, 0, 0, 1, 44 }, Arrays.copyOf(bytes, 7));
        AapFieldRecPropertyValue copy = new AapFieldRecPropertyValue();
        copy.parse(bytes);
        // Parsing reads the four-byte length and recovers all 300 characters.
        assertEquals(new String(text), copy.PropertyValue.getText());
    }
}
