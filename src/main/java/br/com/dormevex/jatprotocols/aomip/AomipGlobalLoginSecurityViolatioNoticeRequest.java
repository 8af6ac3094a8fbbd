/*
 * Request packet carrying an 11-byte ISO-8859-1 user id followed by one violation code byte, with
 * no padding after it.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;

public class AomipGlobalLoginSecurityViolatioNoticeRequest extends AomipPacket {
  public AomipGlobalLoginSecurityViolatioNoticeRequest() {
    super(73, false);
  }

  public String userId = "";
  public final int userIdLength = 11;

  public int violationCode = 0;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // The user id must come to 11 bytes, since readHeader reads exactly userIdLength bytes before
    // the code.
    s.writeBytes(CodecUtils.encodeString(this.userId, userIdLength, "ISO-8859-1"));
    s.writeByte((byte) this.violationCode);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    byte[] bytes = new byte[userIdLength];
    s.readFully(bytes);
    this.userId = CodecUtils.decodeString(bytes, "ISO-8859-1");
    // Read as unsigned, 0 to 255; writeHeader sends the low 8 bits of violationCode.
    this.violationCode = s.readUnsignedByte();
  }
}
