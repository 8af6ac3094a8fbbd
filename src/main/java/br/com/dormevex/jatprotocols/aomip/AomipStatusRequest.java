/*
 * Status request that adds no fields, passing 0x21 and false to the AomipPacket constructor.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

public class AomipStatusRequest extends AomipPacket {

	public AomipStatusRequest() {
		super(0x21, false);
	}

}
