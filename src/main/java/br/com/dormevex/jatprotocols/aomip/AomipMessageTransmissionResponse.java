/*
 * Holds the 0x6C response, whose body is a single transmissionStatus byte; readHeader stores it
 * unsigned and writeHeader keeps only its low 8 bits.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x6C — Resposta de transmissão de mensagem.
 */
public class AomipMessageTransmissionResponse extends AomipPacket {

    /**
     * Starts at 1 until readHeader overwrites it.
     */
    public int transmissionStatus = 1;

    public int getTransmissionStatus() {
        return transmissionStatus;
    }

    public AomipMessageTransmissionResponse() {
        super(108, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) transmissionStatus);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        transmissionStatus = s.readUnsignedByte();
    }
}
