/*
 * Reads and writes a transmit status response of three fields in fixed order: a header flag byte,
 * a 4-byte timestamp and a status flag byte. Both flag bytes are wrapped in BitFlags subclasses,
 * and readHeader loads each read byte into the existing flag objects, masked to 0 to 255.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.Flag;

public class AomipCurrentMessageTransmitStatusResponse extends AomipPacket {
  public AomipCurrentMessageTransmitStatusResponse() {
    super(111, true);
  }

  public AomipCurrentMessageTransmitStatusResponse.HeaderFlags headerFlags = new AomipCurrentMessageTransmitStatusResponse.HeaderFlags();

  public Date timestamp = DateClock.now();
  public AomipCurrentMessageTransmitStatusResponse.StatusFlags statusFlags = new AomipCurrentMessageTransmitStatusResponse.StatusFlags();

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // getByte keeps only the low 8 bits of the header flag value.
    s.writeByte(this.headerFlags.getByte());
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    // The status byte follows the timestamp, so the two methods must keep the timestamp between
    // the flag bytes.
    s.writeByte(this.statusFlags.getByte());
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.headerFlags.setByte(s.readByte());
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    this.statusFlags.setByte(s.readByte());
  }

  public final class HeaderFlags extends BitFlags {
    public final Flag lengthBits = new Flag(0, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte b) {
      setValue(b & 0xFF);
    }
  }

  /**
   * Wraps the status byte; no Flag is declared at position 6, but setByte still stores all eight
   * bits, so that bit survives a read and write.
   */
  public final class StatusFlags extends BitFlags {
    public final Flag sentFlag = new Flag(0, 0);
    public final Flag ackFlag = new Flag(1, 1);
    public final Flag nakFlag = new Flag(2, 2);
    public final Flag retryFlag = new Flag(3, 3);
    public final Flag timeoutFlag = new Flag(4, 4);
    public final Flag errorFlag = new Flag(5, 5);
    public final Flag doneFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte value) {
      // Masking with 0xFF turns a negative byte into its unsigned value before storing it.
      setValue(value & 0xFF);
    }
  }
}
