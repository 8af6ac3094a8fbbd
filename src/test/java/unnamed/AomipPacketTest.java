package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.dormevex.jatprotocols.aomip.AomipTextMessageTransmitRequest;

import org.junit.Test;

/** An AOMIP packet serializes into its SLIP frame with CRC-16 and deserializes back; a bad CRC is refused. */
public class AomipPacketTest {

    /**
     * Round trip plus a corruption check: the frame must start and end with the 0xC0 delimiter,
     * and a changed bit must be refused.
     */
    @Test
    public void textMessageFramesWithCrcAndParsesBack() {
        AomipTextMessageTransmitRequest request = new AomipTextMessageTransmitRequest();
        request.setSequenceNumber(5);
        request.setPriority(2);
        // 0xC0 and 0xDB in ISO-8859-1: the frame delimiter and the escape byte
        request.setText("Vire \u00C0 direita \u00DB");

        // The text holds the delimiter and escape bytes, so the equal text after parsing shows
        // both were escaped inside the frame and restored.
        byte[] frame = request.serialize();
        assertEquals((byte) 0xC0, frame[0]);
        assertEquals((byte) 0xC0, frame[frame.length - 1]);

        AomipPacket copy = AomipPacket.create(AomipPacket.readPacketType(frame, false));
        copy.deserialize(frame);
        AomipTextMessageTransmitRequest text = (AomipTextMessageTransmitRequest) copy;
        assertEquals("Vire \u00C0 direita \u00DB", text.text);
        assertEquals(2, text.priority);
        assertEquals(5, text.getSequenceNumber());

        // Flipping one bit inside the frame must make the CRC check fail instead of yielding a
        // packet.
        frame[8] ^= 0x01;
        try {
            AomipPacket.create(7).deserialize(frame);
            fail("corrupted frame accepted");
        } catch (CrcException expected) {
        }
    }

    /**
     * 86400 s is one day past 1988-01-01 00:00:00 GMT (567993600000 ms), so 567993600000 +
     * 86400000 = 568080000000 ms.
     */
    @Test
    public void secondsCountFromTheWholeSecondOf1988() {
        // 1988-01-02 00:00:00 GMT
        assertEquals(568080000000L, AomipPacket.secondsToDate(86400).getTime());
    }
}
