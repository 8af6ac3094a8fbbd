/*
 * Reads and writes the 0x74 position response. It holds format and status bytes, a 32-bit
 * timestamp, latitude and longitude as 32-bit words, a quality byte and 100 zero padding bytes.
 * coordFormat sets how both coordinates are scaled, so readHeader must read it before decoding
 * them.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.DataStream;

/**
 * 0x74 — Posição antiga (response).
 */
public class AomipPositionOldResponse extends AomipPacket {

    public int coordFormat = 1;
    public int positionStatus = 0;
    public Date timestamp = new Date(0);
    public double latitude;
    public double longitude;
    public int quality = 0;
    public final int padLength = 100;

    public AomipPositionOldResponse() {
        super(116, true);
    }

    /**
     * Builds a sign-and-magnitude word: the top bit marks a negative value, and the rest holds
     * tenths (format 1) or sixteenths (format 2) of an arc second. For -23.5 in format 1,
     * 23.5*3600*10 = 846000 is OR-ed with the sign bits, and the caller's `(int)` cast leaves
     * `0x80000000 | 846000`. Format 3 gives 0, any other format gives only the sign bits, and the
     * `(long)` cast drops any fraction of a unit.
     */
    private long encodeCoordinate(double coord, int format) {
        long value = 0;
        if (format == 3) {
            return 0;
        }

        if (coord < 0) {
            coord = -coord;
            value = 0xFFFFFFFF80000000L;
        }

        if (format == 1) {
            coord = coord * 60 * 60;
            coord *= 10;
        } else if (format == 2) {
            coord = coord * 60 * 60;
            coord *= 16;
        } else {
            return value;
        }

        value |= (long) coord;
        return value;
    }

    /**
     * Reverses encodeCoordinate: it clears the top bit, divides by 10 or 16 and then by 3600, and
     * restores the sign, so `0x80000000 | 846000` in format 1 gives -23.5; formats other than 1
     * and 2 give zero.
     */
    private double decodeCoordinate(int value, int format) {
        double coord = 0.0;
        if (format == 3) {
            return 0.0;
        }

        int sign = 1;
        if ((value & 0x80000000) == 0x80000000) {
            value &= 0x7FFFFFFF;
            sign = -1;
        }

        if (format == 1) {
            coord = ((double) value / 10) / 3600;
        } else if (format == 2) {
            coord = ((double) value / 16) / 3600;
        }

        return coord * sign;
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte((byte) coordFormat);
        s.writeByte((byte) positionStatus);
        s.writeInt((int) dateToSeconds(timestamp));
        s.writeInt((int) encodeCoordinate(latitude, coordFormat));
        s.writeInt((int) encodeCoordinate(longitude, coordFormat));
        s.writeByte((byte) quality);
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        coordFormat = s.readUnsignedByte();
        positionStatus = s.readUnsignedByte();
        timestamp = secondsToDate(s.readInt());
        // Both coordinates are decoded with the coordFormat just read from this packet, not with
        // the field's earlier value.
        latitude = decodeCoordinate(s.readInt(), coordFormat);
        longitude = decodeCoordinate(s.readInt(), coordFormat);
        quality = s.readUnsignedByte();
        s.readBytes(new byte[padLength]);
    }
}
