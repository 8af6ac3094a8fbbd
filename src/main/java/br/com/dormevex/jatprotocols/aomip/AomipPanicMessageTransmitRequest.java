package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x0A — Envio de mensagem de pânico (request).
 */
public class AomipPanicMessageTransmitRequest extends AomipPacket {

    /**
     * There is no payload beyond the base packet.
     */
    public AomipPanicMessageTransmitRequest() {
        super(10, false);
    }
}
