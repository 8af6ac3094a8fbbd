/*
 * Request packet carrying one delete mode byte after the base header, read back as an unsigned
 * value.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipDeleteMessageRequest extends AomipPacket {
  public AomipDeleteMessageRequest() {
    super(12, false);
  }

  /**
   * Starts at 1; the byte cast in writeHeader keeps only the low 8 bits of larger values.
   */
  public int deleteMode = 1;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.deleteMode);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.deleteMode = s.readUnsignedByte();
  }
}
