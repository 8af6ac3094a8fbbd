/*
 * Request packet carrying one 2-byte channel number after the base header, followed by four zero
 * bytes that are written as padding and skipped on read.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipBinaryChannelStatusRequest extends AomipPacket {
  public AomipBinaryChannelStatusRequest() {
    super(113, false);
  }

  public int channel = 0;
  public final int payloadLength = 4;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // The short cast keeps the low 16 bits; readUnsignedShort on the other side gives 0 to 65535.
    s.writeShort((short) this.channel);
    s.writeBytes(new byte[payloadLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.channel = s.readUnsignedShort();
    s.readFully(new byte[payloadLength]);
  }
}
