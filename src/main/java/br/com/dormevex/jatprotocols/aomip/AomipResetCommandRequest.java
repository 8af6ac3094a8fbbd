package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x00 — Comando de reset. Sem payload.
 */
public class AomipResetCommandRequest extends AomipPacket {

    /**
     * This has no payload; the base packet is enough.
     */
    public AomipResetCommandRequest() {
        super(0, false);
    }
}
