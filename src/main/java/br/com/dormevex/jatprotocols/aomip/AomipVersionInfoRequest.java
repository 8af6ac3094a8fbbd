package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * Asks the device for its version information. The message carries no data
 * part.
 */
public class AomipVersionInfoRequest extends AomipPacket {

	/**
	 * Code 0x80; the reply uses code 0xE4.
	 */
	public AomipVersionInfoRequest() {
		super(0x80, false);
	}

}
