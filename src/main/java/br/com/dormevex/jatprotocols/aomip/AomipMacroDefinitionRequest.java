/*
 * Encodes the 0x11 request body as a macro number byte, a flags byte and ten zero bytes, and
 * decodes it in the same order, discarding the padding.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x11 — Definição de macro (request).
 */
public class AomipMacroDefinitionRequest extends AomipPacket {

    public int macroNumber = 1;
    public int flags = 0;
    public final int dataLength = 10;

    public AomipMacroDefinitionRequest() {
        super(17, false);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        // The `(byte)` casts keep only the low 8 bits, so a macroNumber of 257 goes out as 1;
        // readHeader reads both bytes back unsigned.
        s.writeByte((byte) macroNumber);
        s.writeByte((byte) flags);
        s.writeBytes(new byte[dataLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        macroNumber = s.readUnsignedByte();
        flags = s.readUnsignedByte();
        s.readBytes(new byte[dataLength]);
    }
}
