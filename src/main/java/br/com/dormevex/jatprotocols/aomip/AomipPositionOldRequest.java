/*
 * Declares the 0x15 request, code 21, which adds no fields to the inherited header.
 */
package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x15 — Posição antiga (request).
 */
public class AomipPositionOldRequest extends AomipPacket {

    public AomipPositionOldRequest() {
        super(21, false);
    }
}
