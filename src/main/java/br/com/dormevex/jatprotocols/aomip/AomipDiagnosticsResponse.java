/*
 * Reads and writes a response of ten 4-byte signed counters, 40 bytes after the base header, kept
 * in one array in index order.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.CodecUtils;
import unnamed.DataStream;

public class AomipDiagnosticsResponse extends AomipPacket {
  public AomipDiagnosticsResponse() {
    super(106, true);
  }

  public int[] counters = new int[10];

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // Writes indexes 0 to 9, so the counters array must hold at least ten entries; readHeader
    // fills the existing array in place.
    for (int i = 0; i <= 9; i++)
      s.writeInt(this.counters[i]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    for (int i = 0; i <= 9; i++)
      this.counters[i] = s.readInt();
  }

  public int getCounter(int selector) {
    // Checks the index against 0 to 9 before the array lookup.
    CodecUtils.checkRange(selector, 0L, 9L);
    return this.counters[selector];
  }
}
