/*
 * Encodes the 0x18 request as two bit-field bytes, a Counter and a Toggle, followed by ten zero
 * bytes. Each byte is held in a BitFlags subclass whose Flag fields name bit positions. getValue
 * and setValue move the whole byte to and from the stream, while the typed setters edit single
 * fields.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.CodecUtils;
import unnamed.DataStream;
import unnamed.Flag;

/**
 * 0x18 — Solicitação de mensagens (request).
 */
public class AomipMessageRequest extends AomipPacket {

    public static final class Counter extends BitFlags {

        public final Flag count = new Flag(0, 6);
        public final Flag flag = new Flag(7, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            // `& 0xFF` turns the signed byte into its unsigned value before storing, so `(byte)
            // 0x85`, which is -123, is kept as 133.
            setRaw(value & 0xFF);
        }

        public void setCount(int value) {
            // Only the count field is range-checked, to 1..99, a range that fits in the seven
            // positions 0 to 6 declared for it.
            CodecUtils.checkRange(value, 1, 99);
            setField(count, value);
        }

        public void setFlag(boolean value) {
            setBit(flag, value);
        }
    }

    public static final class Toggle extends BitFlags {

        public final Flag flag = new Flag(0, 0);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 0xFF);
        }

        public void setFlag(boolean value) {
            setBit(flag, value);
        }
    }

    public Counter counter = new Counter();
    public Toggle toggle = new Toggle();
    public final int padLength = 10;

    public AomipMessageRequest() {
        super(24, false);
    }

    /**
     * Returns the live instance, so changes made through it are what writeHeader sends.
     */
    public Counter getCounter() {
        return counter;
    }

    public Toggle getToggle() {
        return toggle;
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte(counter.getValue());
        s.writeByte(toggle.getValue());
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        counter.setValue(s.readByte());
        toggle.setValue(s.readByte());
        s.readBytes(new byte[padLength]);
    }
}
