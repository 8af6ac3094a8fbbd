/*
 * Writes and parses the 0x69 response, whose body is one byte held in StatusBits, with `code`
 * declared over positions 0 to 6 and `flag` at position 7.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

/**
 * 0x69 — Status de mensagem antigo (response).
 */
public class AomipMessageStatusOldResponse extends AomipPacket {

    public final class StatusBits extends BitFlags {

        public final Flag code = new Flag(0, 6);
        public final Flag flag = new Flag(7, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            // Masking with 0xFF keeps the stored value non-negative, so a received byte of -1 is
            // kept as 255, and getValue casts it back to the same -1.
            setRaw(value & 0xFF);
        }
    }

    public StatusBits statusBits = new StatusBits();

    public AomipMessageStatusOldResponse() {
        super(105, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte(statusBits.getValue());
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        statusBits.setValue(s.readByte());
    }
}
