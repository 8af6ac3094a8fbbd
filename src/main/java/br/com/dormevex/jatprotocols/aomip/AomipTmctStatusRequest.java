/*
 * TMCT status request with no fields of its own, passing 0x55 and false to the AomipPacket
 * constructor.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipTmctStatusRequest extends AomipPacket {

	public AomipTmctStatusRequest() {
		super(0x55, false);
	}

}
