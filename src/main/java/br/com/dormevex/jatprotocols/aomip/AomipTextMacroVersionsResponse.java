/*
 * Carries two fixed 63-byte blocks, 126 bytes in all after the inherited header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;
import unnamed.DataStream;

public class AomipTextMacroVersionsResponse extends AomipPacket {

	public byte[] macroVersionA = new byte[63];
	public byte[] macroVersionB = new byte[63];

	public AomipTextMacroVersionsResponse() {
		super(0x95, true);
	}

	@Override
	public void writeHeader(DataStream ds) {
		super.writeHeader(ds);
		// The arrays are written as they are, so one replaced with another length shifts the
		// layout.
		ds.writeBytes(macroVersionA);
		ds.writeBytes(macroVersionB);
	}

	@Override
	public void readHeader(DataStream ds) {
		super.readHeader(ds);
		// Fresh arrays on each read leave any array a caller already holds unchanged.
		macroVersionA = new byte[63];
		ds.readBytes(macroVersionA);
		macroVersionB = new byte[63];
		ds.readBytes(macroVersionB);
	}

}
