/*
 * Encodes the 0x32 request, whose body after the inherited header is one mode byte, written as its
 * low 8 bits and read back unsigned into the field.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x32 — Controle de pager (request).
 */
public class AomipPagerControlRequest extends AomipPacket {

    public int mode = 0;

    public AomipPagerControlRequest() {
        super(50, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) mode);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        mode = s.readUnsignedByte();
    }
}
