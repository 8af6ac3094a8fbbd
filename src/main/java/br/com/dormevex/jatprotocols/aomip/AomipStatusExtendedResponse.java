/*
 * Reads and writes the 0x66 response: a 32-bit timestamp, a mode byte, a 16-bit flags word and
 * four 32-bit counters, with no trailing padding. readHeader reads the counters unsigned into long
 * fields. writeHeader narrows each field to its width on the wire, so values beyond that width
 * lose their high bits.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.Clock;
import unnamed.DataStream;

/**
 * 0x66 — Status estendido (response).
 */
public class AomipStatusExtendedResponse extends AomipPacket {

    /**
     * Set from Clock.now() at construction, so a packet written before any readHeader carries the
     * time it was created.
     */
    public Date timestamp = Clock.now();
    public int mode = 0;
    public int flags = 0;
    public long odometer = 0;
    public long tripTime = 0;
    public long tripMileage = 0;
    public long idleTime = 0;

    public AomipStatusExtendedResponse() {
        super(102, true);
    }

    /** Tempo de viagem. */
    public long getTripTime() {
        return tripTime;
    }

    /** Quilometragem da viagem. */
    public long getTripMileage() {
        return tripMileage;
    }

    /** Tempo ocioso. */
    public long getIdleTime() {
        return idleTime;
    }

    public int getFlags() {
        return flags;
    }

    /** Timestamp do status. */
    public Date getTimestamp() {
        return timestamp;
    }

    /** Hodômetro. */
    public long getOdometer() {
        return odometer;
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeInt((int) dateToSeconds(timestamp));
        s.writeByte((byte) mode);
        // flags goes out as 16 bits, so a value of 70000 is sent as 4464.
        s.writeShort((short) flags);
        s.writeInt((int) odometer);
        s.writeInt((int) tripTime);
        s.writeInt((int) tripMileage);
        s.writeInt((int) idleTime);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        // The order matches writeHeader, and no padding is skipped because writeHeader writes
        // none.
        timestamp = secondsToDate(s.readInt());
        mode = s.readUnsignedByte();
        flags = s.readUnsignedShort();
        odometer = s.readUnsignedInt();
        tripTime = s.readUnsignedInt();
        tripMileage = s.readUnsignedInt();
        idleTime = s.readUnsignedInt();
    }
}
