/*
 * Reads and writes a fixed-layout response body: a timestamp, status and numeric fields, an
 * 8-character ISO-8859-1 text value, then 86 zero bytes. writeHeader and readHeader walk the
 * fields in the same order after the base header, so any change to one needs the same change in
 * the other. Fields read with readUnsignedInt are held in longs and narrowed with (int) casts on
 * write.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import unnamed.AomipPacket;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.PacketException;

public class AomipAutoFillMacroFieldDataResponse extends AomipPacket {
  public AomipAutoFillMacroFieldDataResponse() {
    super(132, true);
  }

  public Date timestamp = DateClock.now();
  public int dataStatus = 0;
  public long dataSequenceNumber = 0L;
  public int widthCode = 0;
  public int typeCode = 0;
  public long offset = 0L;
  public int lengthCode = 0;
  public long amount = 0L;
  public int countCode = 0;
  public long total = 0L;
  public int modeCode = 0;
  public long balance = 0L;
  public int limit = 0;
  public int threshold = 0;
  public int maxCount = 0;
  /**
   * Number of characters readHeader takes for value; padValue pads toward the same length before
   * writing.
   */
  public final int valueLength = 8;
  public String value = "";
  /**
   * Count of zero bytes after the value; they are written as padding and skipped on read.
   */
  public final int payloadLength = 86;

  @Override
  public void writeHeader(DataStream s) {
    super.writeHeader(s);
    // The timestamp goes out as the 4-byte int from AomipPacket.dateToSeconds, and secondsToDate
    // turns it back on read.
    s.writeInt((int) AomipPacket.dateToSeconds(this.timestamp));
    s.writeByte((byte) this.dataStatus);
    // The (int) cast keeps the low 32 bits, so any value from 0 to 4294967295 fits in this 4-byte
    // field; the same holds for offset, amount, total and balance.
    s.writeInt((int) this.dataSequenceNumber);
    s.writeShort((short) this.widthCode);
    s.writeByte((byte) this.typeCode);
    s.writeInt((int) this.offset);
    s.writeByte((byte) this.lengthCode);
    s.writeInt((int) this.amount);
    s.writeByte((byte) this.countCode);
    s.writeInt((int) this.total);
    s.writeByte((byte) this.modeCode);
    s.writeInt((int) this.balance);
    s.writeShort((short) this.limit);
    s.writeShort((short) this.threshold);
    s.writeShort((short) this.maxCount);
    try {
      // Padding happens here as a side effect of writing, so after writeHeader the value field
      // itself holds the padded string, for example "42" becomes "00000042".
      padValue();
      s.writeString(this.value, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new PacketException(e);
    }
    s.writeBytes(new byte[payloadLength]);
  }

  @Override
  public void readHeader(DataStream s) {
    super.readHeader(s);
    this.timestamp = AomipPacket.secondsToDate(s.readInt());
    this.dataStatus = s.readUnsignedByte();
    this.dataSequenceNumber = s.readUnsignedInt();
    this.widthCode = s.readUnsignedShort();
    this.typeCode = s.readUnsignedByte();
    this.offset = s.readUnsignedInt();
    this.lengthCode = s.readUnsignedByte();
    this.amount = s.readUnsignedInt();
    this.countCode = s.readUnsignedByte();
    this.total = s.readUnsignedInt();
    this.modeCode = s.readUnsignedByte();
    this.balance = s.readUnsignedInt();
    this.limit = s.readShort();
    this.threshold = s.readShort();
    this.maxCount = s.readShort();
    try {
      // Always reads exactly valueLength (8) characters, whatever length was written.
      this.value = s.readString(valueLength, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new PacketException(e);
    }
    s.readFully(new byte[payloadLength]);
  }

  // Left-pads the value with zeros to 8 characters.
  public final void padValue() {
    // When value already has 8 or more characters, n is zero or negative and the loop leaves the
    // string unchanged; "7" gives n = 7 and seven zeros.
    int n = valueLength - this.value.length();
    for (int i = 0; i < n; i++)
      this.value = ("0" + this.value);
  }
}
