/*
 * Encodes an outgoing text message as one priority byte followed by ISO-8859-1 text that runs to
 * the end of the data, passing 0x06 and false to the AomipPacket constructor. Unlike
 * AomipTextMessageTransmitRequest it has no setters, so nothing here checks the priority or the
 * text length.
 */
package br.com.dormevex.jatprotocols.aomip;

import java.io.UnsupportedEncodingException;

import unnamed.AomipPacket;
import unnamed.CodecException;
import unnamed.DataStream;

public class AomipTextMessageTransmitOldRequest extends AomipPacket {

	//---------------------------------------------------------------------------
	public int priority = 0;
	public String text = "";

	public AomipTextMessageTransmitOldRequest() {
		super(0x06, false);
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

}
