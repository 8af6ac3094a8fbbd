/*
 * Reads and writes a response made of a header flag byte, a 4-byte timestamp and a variable-length
 * payload. The payload has no length field of its own: writeHeader writes the whole array, and
 * readHeader gives payload every byte left in the stream, so it must stay the last field.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.Flag;

public class AomipBinaryMessageOldResponse extends AomipPacket {
  public AomipBinaryMessageOldResponse() {
    super(103, true);
  }

  public AomipBinaryMessageOldResponse.HeaderFlags headerFlags = new AomipBinaryMessageOldResponse.HeaderFlags();
  public Date timestamp = DateClock.now();
  public byte[] payload = new byte[0];

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte(this.headerFlags.getByte());
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    s.writeBytes(this.payload);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.headerFlags.setByte(s.readByte());
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    // A new array is sized from s.remaining() and assigned before readFully fills it, so payload
    // ends up holding exactly the rest of the stream, possibly zero bytes.
    s.readFully(this.payload = new byte[s.remaining()]);
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public AomipBinaryMessageOldResponse.HeaderFlags getHeaderFlags() {
    return this.headerFlags;
  }

  public Date getTimestamp() {
    return this.timestamp;
  }

  public final class HeaderFlags extends BitFlags {
    public final Flag lengthBits = new Flag(0, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    /**
     * Returns the lengthBits field of the stored byte; it comes from whatever setByte last
     * received and is not compared with the payload size.
     */
    public int getLength() {
      return (int) getField(this.lengthBits);
    }

    public void setByte(byte b) {
      // Masking with 0xFF keeps a negative byte from being sign-extended into the wider stored
      // value.
      setValue(b & 0xFF);
    }
  }
}
