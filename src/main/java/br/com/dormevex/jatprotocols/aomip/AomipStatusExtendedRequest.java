/*
 * Declares the 0x03 request, code 3, which carries no fields beyond the inherited header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x03 — Status estendido (request).
 */
public class AomipStatusExtendedRequest extends AomipPacket {

    public AomipStatusExtendedRequest() {
        super(3, false);
    }
}
