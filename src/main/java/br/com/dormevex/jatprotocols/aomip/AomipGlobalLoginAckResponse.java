/*
 * Reads and writes a login acknowledgement holding an ack code byte and a 4-byte timestamp,
 * followed by 30 zero bytes that are sent as padding and discarded on read.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.util.Date;

import unnamed.AomipPacket;
import unnamed.DataStream;
import unnamed.DateClock;

public class AomipGlobalLoginAckResponse extends AomipPacket {
  public AomipGlobalLoginAckResponse() {
    super(174, true);
  }

  public int ackCode = 0;
  public Date timestamp = DateClock.now();
  /**
   * Both methods use this count, so the written and skipped padding always have the same length.
   */
  public final int padLength = 30;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.ackCode);
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    s.writeBytes(new byte[padLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    // The code is read as unsigned, 0 to 255, while writeHeader sends the low 8 bits of ackCode.
    this.ackCode = s.readUnsignedByte();
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    s.readFully(new byte[padLength]);
  }
}
