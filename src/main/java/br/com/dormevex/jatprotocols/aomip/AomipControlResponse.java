/*
 * Response packet with no fields of its own; it reads and writes only the AomipPacket base header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipControlResponse extends AomipPacket {
  public AomipControlResponse() {
    super(100, true);
  }
}
