/*
 * Reads and writes the 0x99 response body in the same order both ways: a 16-bit Alarms word, an
 * 8-bit Mode byte, a 16-bit Alerts word and ten zero padding bytes. Each word or byte is held in a
 * BitFlags subclass whose Flag fields name positions. Callers inspect single alarms, modes or
 * alerts in the raw value that readHeader stores.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

/**
 * 0x99 — Status de viagem do motion satellite.
 */
public class AomipMotionSatelliteTripStatusResponse extends AomipPacket {

    /**
     * The named fields cover positions 0 to 3, 5 and 6; position 4 and positions 7 to 15 have no
     * name here but still pass through setValue and getValue with the rest of the word.
     */
    public final class Alarms extends BitFlags {

        public final Flag flag0 = new Flag(0, 0);
        public final Flag flag1 = new Flag(1, 1);
        public final Flag flag2 = new Flag(2, 2);
        public final Flag flag3 = new Flag(3, 3);
        public final Flag flag5 = new Flag(5, 5);
        public final Flag flag6 = new Flag(6, 6);

        public short getValue() {
            return (short) getRaw();
        }

        public void setValue(short value) {
            // `& 0xFFFF` stores the short as its unsigned value, so `(short) 0x8001`, which is
            // -32767, becomes 32769, and getValue narrows it back to the same bits.
            setRaw(value & 0xFFFF);
        }
    }

    public final class Mode extends BitFlags {

        public final Flag flag0 = new Flag(0, 0);
        /**
         * `mode` spans two positions and `level` four, so these hold multi-bit numbers rather than
         * single flags.
         */
        public final Flag mode = new Flag(1, 2);
        public final Flag flag3 = new Flag(3, 3);
        public final Flag level = new Flag(4, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 255);
        }
    }

    /**
     * This declares the same positions as Alarms and is encoded the same way, as the second 16-bit
     * word after the Mode byte.
     */
    public final class Alerts extends BitFlags {

        public final Flag flag0 = new Flag(0, 0);
        public final Flag flag1 = new Flag(1, 1);
        public final Flag flag2 = new Flag(2, 2);
        public final Flag flag3 = new Flag(3, 3);
        public final Flag flag5 = new Flag(5, 5);
        public final Flag flag6 = new Flag(6, 6);

        public short getValue() {
            return (short) getRaw();
        }

        public void setValue(short value) {
            setRaw(value & 0xFFFF);
        }
    }

    public Alarms alarms = new Alarms();
    public Mode mode = new Mode();
    public Alerts alerts = new Alerts();
    public final int padLength = 10;

    public AomipMotionSatelliteTripStatusResponse() {
        super(153, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeShort(alarms.getValue());
        s.writeByte(mode.getValue());
        s.writeShort(alerts.getValue());
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        // The three reads must keep writeHeader's short, byte, short order; the ten padding bytes
        // are then taken so that reading ends where writing stopped.
        alarms.setValue(s.readShort());
        mode.setValue(s.readByte());
        alerts.setValue(s.readShort());
        s.readBytes(new byte[padLength]);
    }
}
