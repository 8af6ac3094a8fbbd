/*
 * Serializes a fixed-layout header record to and from a DataStream. writeTo and readFrom handle
 * the same fields in the same order: a status byte, three fixed-width ISO-8859-1 text fields, then
 * three 32-bit integers for size and two dates in seconds, then zero padding. That makes 84 bytes
 * in all (1+11+31+9+4+4+4+20).
 */
package unnamed;

import java.util.Date;

public class RecordHeader
{
    public int      status          = 0;

    /* 11 chars long for a name */
    public String   name            = "";
    public final int nameLength     = 11;

    public String   description     = "";
    public final int descriptionLength  = 31;

    public String   category        = "";
    public final int categoryLength = 9;

    public long    size             = 0;

    /**
     * Each new header starts with creation and modification times taken from Clock.now() when it
     * is constructed.
     */
    public Date    createdDate      = Clock.now();

    public Date    modifiedDate     = Clock.now();

    public final int paddingLength  = 20;

    public void writeTo(DataStream stream)
    {
        stream.writeByte((byte)status);
        stream.writeBytes(CodecUtils.toFixedLengthBytes(name, nameLength, "ISO-8859-1"));
        stream.writeBytes(CodecUtils.toFixedLengthBytes(description, descriptionLength, "ISO-8859-1"));
        stream.writeBytes(CodecUtils.toFixedLengthBytes(category, categoryLength, "ISO-8859-1"));

        // Size is cast to int before writing, so only its low 32 bits reach the stream; readFrom
        // reads it back as an unsigned value.
        stream.writeInt((int)size);
        stream.writeInt((int)AomipPacket.dateToSeconds(createdDate));
        stream.writeInt((int)AomipPacket.dateToSeconds(modifiedDate));

        stream.writeBytes(new byte[paddingLength]);
    }

    public void readFrom(DataStream stream)
    {
        status = stream.readByte();

        byte[] raw = new byte[nameLength];
        stream.readBytes(raw);
        name = CodecUtils.fromBytes(raw, "ISO-8859-1");

        raw = new byte[descriptionLength];
        stream.readBytes(raw);
        description = CodecUtils.fromBytes(raw, "ISO-8859-1");

        raw = new byte[categoryLength];
        stream.readBytes(raw);
        category = CodecUtils.fromBytes(raw, "ISO-8859-1");

        size            = stream.readUnsignedInt();
        createdDate     = AomipPacket.secondsToDate(stream.readUnsignedInt());
        modifiedDate    = AomipPacket.secondsToDate(stream.readUnsignedInt());

        // The padding is read into a discarded buffer only to move the stream past the 20 reserved
        // bytes, keeping the next record aligned.
        raw = new byte[paddingLength];
        stream.readBytes(raw);
    }
}
