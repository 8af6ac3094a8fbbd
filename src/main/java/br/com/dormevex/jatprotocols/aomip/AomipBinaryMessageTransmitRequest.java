/*
 * Request packet carrying a one-byte message id followed by the message bytes up to the end of the
 * stream. The setters check the id as a byte and the message length against 0 to 1425; assigning
 * the public fields directly skips those checks.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;

public class AomipBinaryMessageTransmitRequest extends AomipPacket {
  public AomipBinaryMessageTransmitRequest() {
    super(8, false);
  }

  public int messageId = 0;
  public byte[] message = new byte[0];

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.messageId);
    // No length prefix is written, so the receiver takes the message length from what remains
    // after the id byte.
    s.writeBytes(this.message);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.messageId = s.readUnsignedByte();
    s.readFully(this.message = new byte[s.remaining()]);
  }

  public void setMessage(byte[] message) {
    // The bounds 0 and 1425 are passed to CodecUtils.checkRange before the array is stored, so an
    // empty message is allowed.
    CodecUtils.checkRange(message.length, 0L, 1425L);
    this.message = message;
  }

  public void setMessageId(int messageId) {
    // Checked before assignment; writeHeader later keeps only the low 8 bits through its byte
    // cast.
    CodecUtils.checkByte(messageId);
    this.messageId = messageId;
  }
}
