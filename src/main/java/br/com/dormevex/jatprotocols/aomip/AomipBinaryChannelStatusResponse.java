/*
 * Reads and writes a channel status response: a 2-byte channel, a status flag byte, signal and
 * error bytes, one zero byte, a frequency byte and a mode flag byte, then ten zero bytes. The two
 * flag bytes are wrapped in BitFlags subclasses that convert between the raw value and a single
 * byte. writeHeader and readHeader must keep the same field order.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipBinaryChannelStatusResponse extends AomipPacket {
  public AomipBinaryChannelStatusResponse() {
    super(213, true);
  }

  public int channel = 0;
  public AomipBinaryChannelStatusResponse.StatusFlags statusFlags = new AomipBinaryChannelStatusResponse.StatusFlags();
  public int signalLevel = 0;
  public int errorCount = 0;
  public int frequency = 0;
  public AomipBinaryChannelStatusResponse.ModeFlags modeFlags = new AomipBinaryChannelStatusResponse.ModeFlags();
  public final int payloadLength = 10;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeShort((short) this.channel);
    // getByte keeps only the low 8 bits of the flag value, so bits above the byte are never sent.
    s.writeByte(this.statusFlags.getByte());
    s.writeByte((byte) this.signalLevel);
    s.writeByte((byte) this.errorCount);

    // Written as 0 so that frequency lands at the position readHeader expects, after the byte it
    // discards.
    s.writeByte((byte) 0);
    s.writeByte((byte) this.frequency);
    s.writeByte(this.modeFlags.getByte());

    s.writeBytes(new byte[payloadLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.channel = s.readUnsignedShort();
    // readByte is signed; setByte masks it with 0xFF, so a byte such as 0x85 is stored as 133
    // rather than -123.
    this.statusFlags.setByte(s.readByte());
    this.signalLevel = s.readUnsignedByte();
    this.errorCount = s.readUnsignedByte();

    // reserved byte
    s.readByte();
    this.frequency = s.readUnsignedByte();
    this.modeFlags.setByte(s.readByte());

    s.readFully(new byte[payloadLength]);
  }

  /**
   * Wraps the mode byte; getByte and setByte are the only conversions used by the packet code, and
   * both mask to 8 bits.
   */
  public final class ModeFlags extends BitFlags {
    public final Flag primaryFlag = new Flag(0, 0);
    public final Flag modeBits = new Flag(1, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte value) {
      setValue(value & 0xFF);
    }
  }

  /**
   * Wraps the status byte and converts it the same way as ModeFlags.
   */
  public final class StatusFlags extends BitFlags {
    public final Flag flagOne = new Flag(0, 0);
    public final Flag modeBits = new Flag(1, 2);
    public final Flag flagThree = new Flag(3, 3);
    public final Flag codeBits = new Flag(4, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte value) {
      setValue(value & 0xFF);
    }
  }
}
