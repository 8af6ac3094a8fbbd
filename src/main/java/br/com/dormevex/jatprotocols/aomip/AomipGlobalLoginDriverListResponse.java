/*
 * Reads and writes a driver list response: a count byte, five RecordHeader blocks in a fixed
 * sequence, then 20 zero bytes. Each RecordHeader writes and reads its own bytes through writeTo
 * and readFrom, so the layout of the body depends on RecordHeader as well. All five blocks are
 * always sent, whatever driverCount holds.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;
import unnamed.RecordHeader;

public class AomipGlobalLoginDriverListResponse extends AomipPacket {
  public AomipGlobalLoginDriverListResponse() {
    super(177, true);
  }

  /**
   * One byte on the wire; readUnsignedByte gives 0 to 255, and the write cast drops higher bits.
   */
  public int driverCount = 0;
  public RecordHeader primaryDrivers = new RecordHeader();

  public RecordHeader secondaryDrivers = new RecordHeader();

  public RecordHeader tertiaryDrivers = new RecordHeader();

  public RecordHeader quaternaryDrivers = new RecordHeader();

  public RecordHeader quinaryDrivers = new RecordHeader();

  public final int padLength = 20;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    s.writeByte((byte) this.driverCount);
    // The five blocks must be written in the same order readHeader reads them.
    this.primaryDrivers.writeTo(s);
    this.secondaryDrivers.writeTo(s);
    this.tertiaryDrivers.writeTo(s);
    this.quaternaryDrivers.writeTo(s);
    this.quinaryDrivers.writeTo(s);
    s.writeBytes(new byte[padLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.driverCount = s.readUnsignedByte();
    // Each readFrom fills the existing RecordHeader object rather than creating a new one.
    this.primaryDrivers.readFrom(s);
    this.secondaryDrivers.readFrom(s);
    this.tertiaryDrivers.readFrom(s);
    this.quaternaryDrivers.readFrom(s);
    this.quinaryDrivers.readFrom(s);
    s.readFully(new byte[padLength]);
  }
}
