package unnamed;

import br.com.dormevex.jatprotocols.aap.AapPduClass;

/**
 * List of AAP PDUs in a packet: the count (as PropertyValueList), then per PDU its subtype (one
 * byte), the length of its body (two bytes) and the body, so a reader can build each PDU by its
 * subtype (AapPduClass.createNew) and parse exactly its bytes.
 */
public class PduListValue extends PropertyValueList<AapPduClass> {

    public PduListValue(int lengthType, boolean flag, Guard guard) {
        super(lengthType, AapPduClass.class, null, guard, null);
    }

    /** @param fieldAffinity : kept as given; no caller shows its meaning */
    public void addPdu(AapPduClass pdu, long fieldAffinity) {
        addItem(pdu);
    }

    public void removePdu(int index) {
        remove(index);
    }

    @Override
    protected void formatItem(DataStream stream, AapPduClass pdu) {
        byte[] body = pdu.format();
        // The subtype must fit one byte; the cast keeps the low 8 bits.
        stream.writeByte((byte) pdu.getPduSubtype());
        // Body up to 65535 bytes; the cast keeps the low 16 bits, which parseItem reads back
        // unsigned.
        stream.writeShort((short) body.length);
        stream.writeBytes(body);
    }

    @Override
    protected AapPduClass parseItem(DataStream stream) {
        // Read unsigned, matching the byte formatItem writes.
        AapPduClass pdu = AapPduClass.createNew(stream.readUnsignedByte());
        byte[] body = new byte[stream.readUnsignedShort()];
        stream.readBytes(body);
        pdu.parse(body);
        return pdu;
    }
}
