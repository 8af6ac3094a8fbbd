/*
 * Macro versions request with no fields of its own, passing 0x31 and false to the AomipPacket
 * constructor.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipTextMacroVersionsRequest extends AomipPacket {

	public AomipTextMacroVersionsRequest() {
		super(0x31, false);
	}

}
