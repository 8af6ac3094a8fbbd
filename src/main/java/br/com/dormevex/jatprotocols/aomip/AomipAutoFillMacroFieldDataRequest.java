/*
 * Request packet whose body after the base header is ten zero bytes: writeHeader emits them, and
 * readHeader reads the same ten and discards them.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipAutoFillMacroFieldDataRequest extends AomipPacket {
  public AomipAutoFillMacroFieldDataRequest() {
    super(32, false);
  }

  public final int dataLength = 10;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeBytes(new byte[dataLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    s.readFully(new byte[dataLength]);
  }
}
