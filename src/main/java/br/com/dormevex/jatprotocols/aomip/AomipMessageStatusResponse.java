/*
 * Reads and writes the 0x77 response: a Reading byte, a Report byte, then ten padding bytes that
 * are written as zeros and skipped on read. Both bytes share one layout, a count over positions 0
 * to 6 and a flag at position 7. Each exposes getCount and isFlag, while setValue only replaces
 * the whole byte.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

/**
 * 0x77 — Status de mensagem (response).
 */
public class AomipMessageStatusResponse extends AomipPacket {

    public final class Reading extends BitFlags {

        public final Flag count = new Flag(0, 6);
        public final Flag flag = new Flag(7, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 0xFF);
        }

        public int getCount() {
            // Extraction of the count positions is left to the inherited getField, and the result
            // is narrowed to int.
            return (int) getField(count);
        }

        public boolean isFlag() {
            return isSet(flag);
        }
    }

    public final class Report extends BitFlags {

        public final Flag count = new Flag(0, 6);
        public final Flag flag = new Flag(7, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 0xFF);
        }

        public int getCount() {
            return (int) getField(count);
        }

        public boolean isFlag() {
            return isSet(flag);
        }
    }

    public Reading reading = new Reading();
    public Report report = new Report();
    public final int padLength = 10;

    public AomipMessageStatusResponse() {
        super(119, true);
    }

    public Reading getReading() {
        return reading;
    }

    public Report getReport() {
        return report;
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte(reading.getValue());
        s.writeByte(report.getValue());
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        // The order reading, report, padding must match writeHeader exactly; the two classes
        // decode the same way, so swapping the reads would swap the counts without any error.
        reading.setValue(s.readByte());
        report.setValue(s.readByte());
        s.readBytes(new byte[padLength]);
    }
}
