/*
 * Reads and writes a message response: header flags, a timestamp, a 2-byte channel, a 4-byte
 * sequence number, control flags and a 2-byte count, then nine zero bytes and a variable-length
 * payload. Both methods must keep this order, because readHeader finds the payload by position: it
 * is whatever remains after the fixed fields and the nine skipped bytes. The getters return the
 * live fields and the live payload array.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.Flag;

public class AomipBinaryMessageResponse extends AomipPacket {
  public AomipBinaryMessageResponse() {
    super(109, true);
  }

  public AomipBinaryMessageResponse.HeaderFlags headerFlags = new AomipBinaryMessageResponse.HeaderFlags();
  public Date timestamp = DateClock.now();
  public int channel = 0;
  public long messageSequenceNumber = 0L;
  public AomipBinaryMessageResponse.ControlFlags controlFlags = new AomipBinaryMessageResponse.ControlFlags();
  public int count = 0;
  public final int payloadLength = 9;
  public byte[] payload = new byte[0];

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte(this.headerFlags.getByte());
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    s.writeShort((short) this.channel);
    s.writeInt((int) this.messageSequenceNumber);
    s.writeByte(this.controlFlags.getByte());
    s.writeShort((short) this.count);
    // The nine zero bytes go before the payload, so on read they have to be consumed before
    // remaining() is used to size it.
    s.writeBytes(new byte[payloadLength]);
    s.writeBytes(this.payload);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.headerFlags.setByte(s.readByte());
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    this.channel = s.readUnsignedShort();
    this.messageSequenceNumber = s.readUnsignedInt();
    this.controlFlags.setByte(s.readByte());
    this.count = s.readUnsignedShort();

    // Skipping these nine bytes first keeps them out of the payload array.
    s.readFully(new byte[payloadLength]);

    // The payload takes every byte left, so nothing may be read after it; an empty remainder gives
    // a zero-length array.
    s.readFully(this.payload = new byte[s.remaining()]);
  }

  public int getChannel() {
    return this.channel;
  }

  public long getMessageSequenceNumber() {
    return this.messageSequenceNumber;
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public AomipBinaryMessageResponse.HeaderFlags getHeaderFlags() {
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
     * Returns only the lengthBits field of the header byte; no code here checks it against
     * payload.length.
     */
    public int getLength() {
      return (int) getField(this.lengthBits);
    }

    public void setByte(byte b) {
      setValue(b & 0xFF);
    }
  }

  public final class ControlFlags extends BitFlags {
    public final Flag ackFlag = new Flag(0, 0);
    public final Flag nakFlag = new Flag(1, 1);
    public final Flag retryFlag = new Flag(2, 2);
    public final Flag priorityFlag = new Flag(3, 3);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte value) {
      // The 0xFF mask turns the signed byte into 0 to 255 before it is stored.
      setValue(value & 0xFF);
    }
  }
}
