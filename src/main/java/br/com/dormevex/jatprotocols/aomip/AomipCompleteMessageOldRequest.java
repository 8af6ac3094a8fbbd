/*
 * Request packet whose body is one header flag byte, which callers build through HeaderFlags
 * setters before writing. readHeader updates the existing HeaderFlags in place, so a reference
 * obtained from getHeaderFlags stays valid and shows the newly read byte.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.CodecUtils;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipCompleteMessageOldRequest extends AomipPacket {
  public AomipCompleteMessageOldRequest() {
    super(4, false);
  }

  public AomipCompleteMessageOldRequest.HeaderFlags headerFlags = new AomipCompleteMessageOldRequest.HeaderFlags();

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte(this.headerFlags.getByte());
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.headerFlags.setByte(s.readByte());
  }

  public AomipCompleteMessageOldRequest.HeaderFlags getHeaderFlags() {
    return this.headerFlags;
  }

  /**
   * Declared static, unlike the flag classes in the other packets, so it can be created and filled
   * without an enclosing packet instance.
   */
  public static final class HeaderFlags extends BitFlags {
    public final Flag lengthBits = new Flag(0, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setFinalFlag(Boolean value) {
      // Passes a Boolean object straight to setFlag; what happens for null depends on
      // BitFlags.setFlag.
      setFlag(this.finalFlag, value);
    }

    public void setByte(byte b) {
      setValue(b & 0xFF);
    }

    public void setLength(int length) {
      // The bounds 1 and 99 are passed to CodecUtils.checkRange before the value goes into
      // lengthBits; zero is outside them.
      CodecUtils.checkRange(length, 1L, 99L);
      setField(this.lengthBits, length);
    }
  }
}
