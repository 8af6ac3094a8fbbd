/*
 * An AMCUIP packet is written as a frame that starts and ends with the byte 0xC1. This test feeds
 * the action request values that contain 0xC1, then checks that no 0xC1 is left between the two
 * ends and that parsing restores the values. It also checks where the type byte sits and that
 * createNew picks the packet class from a received frame.
 */
package br.com.dormevex.jatprotocols.amcuip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An AMCUIP packet formats into its 0xC1 frame, byte-stuffed, and parses back. */
public class AmcuipPckClassTest {

    @Test
    public void actionRequestFramesAndParsesBack() {
        AmcuipPckActionRequest request = new AmcuipPckActionRequest();
        request.SeqNumber.setNumber(7);
        AmcuipFieldActionRecord first = new AmcuipFieldActionRecord();
        // This number holds the delimiter byte 0xC1 twice, so formatting has to stuff it twice
        // inside one field.
        first.Param1.setNumber(0xC1CDC1L);
        // These characters have the low bytes 0xC1 and 0xCD, which carries the same bytes into the
        // text field.
        first.Param3.setText("\u00C1\u00CD");
        request.ActionRecList.add(first);
        AmcuipFieldActionRecord second = new AmcuipFieldActionRecord();
        second.ActionId.setNumber(2);
        request.ActionRecList.add(second);

        byte[] frame = request.format();
        assertEquals((byte) 0xC1, frame[0]);
        assertEquals((byte) 0xC1, frame[frame.length - 1]);
        // The frame is checked strictly between its two ends; a single unstuffed 0xC1 here would
        // split the frame when it is received.
        for (int i = 1; i < frame.length - 1; i++)
            assertTrue("delimiter inside the frame at " + i, frame[i] != (byte) 0xC1);

        // createNew with the type number gives an empty action request, which parse then fills
        // from the frame.
        AmcuipPckActionRequest copy = (AmcuipPckActionRequest) AmcuipPckClass.createNew(0x00);
        copy.parse(frame);
        assertEquals(2, copy.ActionRecList.size());
        AmcuipFieldActionRecord firstCopy = (AmcuipFieldActionRecord) copy.ActionRecList.get(0);
        assertEquals(Long.valueOf(0xC1CDC1L), firstCopy.Param1.getValue());
        assertEquals("\u00C1\u00CD", firstCopy.Param3.getText());
        assertEquals(Short.valueOf((short) 7), copy.SeqNumber.getValue());
        // Formatting the parsed copy must reproduce the stuffed frame exactly, so stuffing and
        // unstuffing match each other.
        assertArrayEquals(frame, copy.format());
    }

    @Test
    public void typeFollowsTheReservedByte() {
        // delimiter, version, reserved, type
        assertEquals((byte) 0x80, new AmcuipPckActionResponse().format()[3]);
    }

    @Test
    public void receivedFrameBuildsItsPacketType() {
        // Here createNew takes the whole frame, so it reads the type byte itself and picks the
        // response class.
        assertSame(AmcuipPckActionResponse.class, AmcuipPckClass.createNew(new AmcuipPckActionResponse().format()).getClass());
    }
}
