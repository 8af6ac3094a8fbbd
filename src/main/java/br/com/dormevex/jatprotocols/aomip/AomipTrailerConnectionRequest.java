package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * Trailer connection request. The message carries no data part.
 */
public class AomipTrailerConnectionRequest extends AomipPacket {

	/**
	 * The request type code alone identifies it.
	 */
	public AomipTrailerConnectionRequest() {
		super(0x47, false);
	}

}
