/*
 * Same layout as the old transmit request under 0x07, with setters that check values before
 * storing them; direct writes to the public fields skip those checks.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;

import unnamed.AomipPacket;
import unnamed.CodecException;
import unnamed.CodecUtils;
import unnamed.DataStream;

public class AomipTextMessageTransmitRequest extends AomipPacket {

	//---------------------------------------------------------------------------
	public int priority = 0;
	public String text = "";

	public AomipTextMessageTransmitRequest() {
		super(0x07, false);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		ds.writeByte((byte) priority);
		try {
			ds.writeString(text, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		priority = ds.readByteAsInt();
		try {
			text = ds.readString(ds.remaining(), "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
	}

	/**
	 * Null becomes the empty string; otherwise the length in chars goes through
	 * CodecUtils.checkRange with bounds 0 and 1900 before text is assigned.
	 */
	public void setText(String value) {
		if (value == null) {
			text = "";
		} else {
			CodecUtils.checkRange(value.length(), 0L, 1900L);
			text = value;
		}
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so the array length is the length that gets checked;
	 * a null array makes the String constructor throw NullPointerException rather than becoming
	 * empty.
	 */
	public void setTextBytes(byte[] value) {
		try {
			setText(new String(value, "ISO-8859-1"));
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException("Can't encode message content!", ex);
		}
	}

	public void setPriority(int value) {
		CodecUtils.checkByteValue(value);
		priority = value;
	}

}
