/*
 * Sends a one-byte time zone value, passing 0x0B and false to the AomipPacket constructor.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipTimeZoneSetRequest extends AomipPacket {

	//---------------------------------------------------------------------------
	public int timeZone = 0;

	public AomipTimeZoneSetRequest() {
		super(0x0B, false);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		// Only the low 8 bits are written, so -3 goes out as 0xFD.
		ds.writeByte((byte) timeZone);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		timeZone = ds.readByteAsInt();
	}

}
