/*
 * Encodes a text message reply as one flag byte (a 7-bit code plus an urgency bit), a 4-byte send
 * time in seconds, and ISO-8859-1 text filling the rest of the data. Since readHeader takes every
 * remaining byte as text, the text must stay the last field.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import unnamed.AomipPacket;
import unnamed.BitFlags;
import unnamed.CodecException;
import unnamed.DataStream;
import unnamed.DateClock;
import unnamed.Flag;

public class AomipTextMessageOldResponse extends AomipPacket {

	//---------------------------------------------------------------------------
	/**
	 * Text message code flags
	 *
	 * <pre>
	 * Bitwise descriptions
	 * [   0-6] - Message code
	 * [     7] - Message urgency
	 * </pre>
	 * <br/><br/>
	 */
	public final class MessageFlags extends BitFlags {

		final public Flag priorityBits = new Flag(0, 6);
		final public Flag urgentFlag = new Flag(7, 7);

		public byte getValue() {
			return (byte) (longValue() & 0xFFL);
		}

		/**
		 * Returns bits 0 to 6 only, so a flag byte of 0x85 gives code 5 with the urgency bit set.
		 */
		public int getCode() {
			return (int) getBits(priorityBits);
		}

		public void setValue(byte aValue) {
			assign(aValue & 0xFF);
		}

	}

	public MessageFlags messageFlags = new MessageFlags();
	/**
	 * Defaults to what DateClock.now() gives at construction, which writeHeader sends unless
	 * reassigned.
	 */
	public Date sentTime = DateClock.now();
	public String text = "";

	public AomipTextMessageOldResponse() {
		super(0x68, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeByte(messageFlags.getValue());
		ds.writeInt((int) AomipPacket.dateToSeconds(sentTime));
		// ISO-8859-1 is a charset every JVM must support, but the checked exception must still be
		// caught; it is rethrown as CodecException.
		try {
			ds.writeString(text, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		messageFlags.setValue(ds.readByte());
		sentTime = AomipPacket.secondsToDate(ds.readInt());
		try {
			text = ds.readString(ds.remaining(), "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	public String getText() {
		return text;
	}

	public MessageFlags getFlags() {
		return messageFlags;
	}

	public Date getSentTime() {
		return sentTime;
	}

}
