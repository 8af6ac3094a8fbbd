/*
 * Request packet whose whole body after the base header is one header flag byte. writeHeader sends
 * the HeaderFlags value as a byte, and readHeader loads the byte back into the same object instead
 * of replacing it.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipCompleteMessageIncludingHeaderRequest extends AomipPacket {
  public AomipCompleteMessageIncludingHeaderRequest() {
    super(13, false);
  }

  public AomipCompleteMessageIncludingHeaderRequest.HeaderFlags headerFlags = new AomipCompleteMessageIncludingHeaderRequest.HeaderFlags();

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // getByte masks the stored value to its low 8 bits before it is written.
    s.writeByte(this.headerFlags.getByte());
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.headerFlags.setByte(s.readByte());
  }

  public final class HeaderFlags extends BitFlags {
    public final Flag lengthBits = new Flag(0, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte b) {
      // The 0xFF mask stores a negative byte such as 0x90 as 144 instead of a sign-extended value.
      setValue(b & 0xFF);
    }
  }
}
