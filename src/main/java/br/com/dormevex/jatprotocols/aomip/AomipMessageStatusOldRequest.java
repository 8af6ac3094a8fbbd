/*
 * Encodes the 0x05 request, whose body after the inherited header is the single messageStatus
 * byte; it defaults to 1 and is cut to its low 8 bits on write.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x05 — Status de mensagem antigo (request).
 */
public class AomipMessageStatusOldRequest extends AomipPacket {

    public int messageStatus = 1;

    public AomipMessageStatusOldRequest() {
        super(5, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) messageStatus);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        messageStatus = s.readUnsignedByte();
    }
}
