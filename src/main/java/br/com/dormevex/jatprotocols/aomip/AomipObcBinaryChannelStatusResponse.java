/*
 * Reads and writes the 0x78 response, sixteen bytes after the inherited header. These are a
 * ChannelBits byte, four plain bytes (channelCount, dataRate, level and gain), a ModeBits byte and
 * ten padding bytes. The two bit-field classes split their byte into named positions, while the
 * four plain fields are integers with getters. Only the fixed order shared by writeHeader and
 * readHeader ties each byte to its field.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.DataStream;
import unnamed.Flag;

/**
 * 0x78 — Status do canal binário OBC (response).
 */
public class AomipObcBinaryChannelStatusResponse extends AomipPacket {

    /**
     * Positions 0, 1 to 2, 3 and 4 to 7 are named, so every bit of the byte belongs to some field.
     */
    public final class ChannelBits extends BitFlags {

        public final Flag flag = new Flag(0, 0);
        public final Flag mode = new Flag(1, 2);
        public final Flag enabled = new Flag(3, 3);
        public final Flag priority = new Flag(4, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 0xFF);
        }
    }

    /**
     * Here `code` takes six positions, 1 to 6, between the single flags at 0 and 7.
     */
    public final class ModeBits extends BitFlags {

        public final Flag flag = new Flag(0, 0);
        public final Flag code = new Flag(1, 6);
        public final Flag active = new Flag(7, 7);

        public byte getValue() {
            return (byte) getRaw();
        }

        public void setValue(byte value) {
            setRaw(value & 0xFF);
        }
    }

    public ChannelBits channelBits = new ChannelBits();
    public int channelCount = 0;
    public int dataRate = 0;
    public int level = 0;
    public int gain = 0;
    public ModeBits modeBits = new ModeBits();
    public final int padLength = 10;

	/**
	 * @return the dataRate
	 */
	public int getDataRate() {
		return dataRate;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return the gain
	 */
	public int getGain() {
		return gain;
	}

	/**
	 * @return the channelCount
	 */
	public int getChannelCount() {
		return channelCount;
	}

	public AomipObcBinaryChannelStatusResponse() {
        super(120, true);
    }

    @Override
    public void writeHeader(DataStream s) {
        super.writeHeader(s);
        s.writeByte(channelBits.getValue());
        // Each plain field is cast to byte, so values above 255 lose their high bits; a dataRate
        // of 300 goes out as 44.
        s.writeByte((byte) channelCount);
        s.writeByte((byte) dataRate);
        s.writeByte((byte) level);
        s.writeByte((byte) gain);
        s.writeByte(modeBits.getValue());
        s.writeBytes(new byte[padLength]);
    }

    @Override
    public void readHeader(DataStream s) {
        super.readHeader(s);
        channelBits.setValue(s.readByte());
        channelCount = s.readUnsignedByte();
        dataRate = s.readUnsignedByte();
        level = s.readUnsignedByte();
        gain = s.readUnsignedByte();
        // ModeBits comes after the four plain bytes and before the padding, as in writeHeader; a
        // new field must be added at the same place in both methods.
        modeBits.setValue(s.readByte());
        s.readBytes(new byte[padLength]);
    }
}
