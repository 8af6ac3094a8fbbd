package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class MetadataReader {

  public static class TableEntry {

    public final long offset;
    public final long length;

    public TableEntry(long pOffset, long pLength) {
      this.offset = pOffset;
      this.length = pLength;
    }

    public long getOffset() {
      return this.offset;
    }
  }

  public interface ByteReader {

    void skip(int pLen);

    long readUnsignedInt();
    int readInt();
    long position2();
    int readUnsignedShort();
  }

  public static class BigEndianByteReader implements MetadataReader.ByteReader {

    public final ByteBuffer buffer;

    public BigEndianByteReader(ByteBuffer pBuffer) {
      this.buffer = pBuffer;
      this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public void skip(int pLen) {
      ((Buffer)this.buffer).position(this.buffer.position() + pLen);
    }

    public long readUnsignedInt() {
      return toUnsignedInt(this.buffer.getInt());
    }

    public int readInt() {
      return this.buffer.getInt();
    }

    public long position2() {
      return this.buffer.position();
    }

    public int readUnsignedShort() {
      return toUnsignedShort(this.buffer.getShort());
    }
  }

  public static EmojiMetadata parse(ByteBuffer pBuffer) throws IOException {
    ByteBuffer byteBuffer = pBuffer.duplicate();
    MetadataReader.ByteReader reader = new MetadataReader.BigEndianByteReader(byteBuffer);
    MetadataReader.TableEntry entry = readMetadataRange(reader);
    ((Buffer)byteBuffer).position((int)entry.getOffset());
    
    return EmojiMetadata.fromBuffer(byteBuffer);
  }

  public static MetadataReader.TableEntry readMetadataRange(MetadataReader.ByteReader pReader) throws IOException
  {
    pReader.skip(4);

    int numHeaderEntries = pReader.readUnsignedShort();
    if (numHeaderEntries > 100) {
      throw new IOException("Cannot read metadata.");
    }
    pReader.skip(6);

    long metaTableOffset = -1L;
    for (int i = 0; i < numHeaderEntries; i++) {
      int tag = pReader.readInt();
      pReader.skip(4);
      long offset = pReader.readUnsignedInt();
      pReader.skip(4);
      if (1835365473 == tag) {
        metaTableOffset = offset;
        break;
      }
    }
    if (metaTableOffset == -1L) {
      throw new IOException("Cannot read metadata.");
    }

    long metaOffset;
    long metaLength;

    pReader.skip((int)(metaTableOffset - pReader.position2()));

    pReader.skip(12);
    long numEntries = pReader.readUnsignedInt();

    for (int i = 0; i < numEntries; i++) {
      int tag = pReader.readInt();
      long offset = pReader.readUnsignedInt();
      long length = pReader.readUnsignedInt();
      if ((1164798569 == tag) || (1701669481 == tag))
      {
        metaOffset = offset;
        metaLength = length;
        return new MetadataReader.TableEntry(metaTableOffset + metaOffset, metaLength);
      }
    }
    
    throw new IOException("Cannot read metadata.");
  }

  public static long toUnsignedInt(int pValue) {
    return pValue & 0xFFFFFFFFL;
  }

  public static int toUnsignedShort(short pValue) {
    return pValue & 0xFFFF;
  }
}
