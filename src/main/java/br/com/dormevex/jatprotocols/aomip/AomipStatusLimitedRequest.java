/*
 * Declares the 0x02 request, code 2, which adds nothing to the inherited header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x02 — Status limitado (request).
 */
public class AomipStatusLimitedRequest extends AomipPacket {

    public AomipStatusLimitedRequest() {
        super(2, false);
    }
}
