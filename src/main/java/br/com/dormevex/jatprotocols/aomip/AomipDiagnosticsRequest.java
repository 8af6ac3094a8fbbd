/*
 * Request packet with no fields of its own; it reads and writes only the AomipPacket base header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipDiagnosticsRequest extends AomipPacket {
  public AomipDiagnosticsRequest() {
    super(9, false);
  }
}
