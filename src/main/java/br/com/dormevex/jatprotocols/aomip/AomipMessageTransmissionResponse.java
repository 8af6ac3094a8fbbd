package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x6C — Resposta de transmissão de mensagem.
 */
public class AomipMessageTransmissionResponse extends AomipPacket {

    /**
     * Whatever the getter is called, it returns this field.
     */
    public int status4 = 1;

    public int getStatus2() {
        return status4;
    }

    public AomipMessageTransmissionResponse() {
        super(108, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        // Only the low 8 bits are sent, and they are read back as a value from 0 to 255.
        s.writeByte((byte) status4);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        status4 = s.readUnsignedByte();
    }
}
