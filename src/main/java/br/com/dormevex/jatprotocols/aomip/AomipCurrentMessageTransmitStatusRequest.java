/*
 * Request packet carrying one status code byte after the base header, read back as an unsigned
 * value from 0 to 255.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipCurrentMessageTransmitStatusRequest extends AomipPacket {
  public AomipCurrentMessageTransmitStatusRequest() {
    super(14, false);
  }

  /**
   * Starts at 1, so a packet built without setting it sends 1.
   */
  public int statusCode = 1;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.statusCode);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.statusCode = s.readUnsignedByte();
  }
}
