/*
 * Trailer tracs report request with no fields of its own, passing 0x41 and false to the
 * AomipPacket constructor.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipTrailerTracsReportRequest extends AomipPacket {

	public AomipTrailerTracsReportRequest() {
		super(0x41, false);
	}

}
