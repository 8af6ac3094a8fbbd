/*
 * Request packet carrying a user id of 11 bytes, a login flag byte, a device id of 9 bytes, then
 * 20 zero bytes. Both strings use ISO-8859-1 at fixed lengths, so the body after the base header
 * is 41 bytes when encodeString returns exactly the requested lengths. writeHeader and readHeader
 * must keep this order and these sizes.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.CodecUtils;
import unnamed.DataStream;
import unnamed.Flag;

public class AomipGlobalLoginRequest extends AomipPacket {
  public AomipGlobalLoginRequest() {
    super(74, false);
  }

  public String userId = "";
  public final int userIdLength = 11;

  public AomipGlobalLoginRequest.LoginFlags loginFlags = new AomipGlobalLoginRequest.LoginFlags();

  public String deviceId = "";
  public final int deviceIdLength = 9;
  public final int padLength = 20;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // readHeader takes exactly userIdLength bytes back, so the bytes written here have to come to
    // that same count or every later field shifts.
    s.writeBytes(CodecUtils.encodeString(this.userId, userIdLength, "ISO-8859-1"));
    s.writeByte(this.loginFlags.getByte());
    s.writeBytes(CodecUtils.encodeString(this.deviceId, deviceIdLength, "ISO-8859-1"));
    s.writeBytes(new byte[padLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    // A fresh buffer is allocated for each string so that each decode sees only its own bytes.
    byte[] bytes = new byte[userIdLength];
    s.readFully(bytes);
    this.userId = CodecUtils.decodeString(bytes, "ISO-8859-1");
    this.loginFlags.setByte(s.readByte());
    bytes = new byte[deviceIdLength];
    s.readFully(bytes);
    this.deviceId = CodecUtils.decodeString(bytes, "ISO-8859-1");
    s.readFully(new byte[padLength]);
  }

  /**
   * Wraps the login byte; only getByte and setByte are used here, and both keep the value to 8
   * bits.
   */
  public final class LoginFlags extends BitFlags {
    public final Flag modeBits = new Flag(0, 3);
    public final Flag adminFlag = new Flag(6, 6);
    public final Flag finalFlag = new Flag(7, 7);

    public byte getByte() {
      return (byte) (getRaw() & 0xFFL);
    }

    public void setByte(byte value) {
      setValue(value & 0xFF);
    }
  }
}
