package br.com.dormevex.jatprotocols.aomip;

import unnamed.AomipPacket;

/**
 * 0x35 — Solicitação de status de viagem do motion satellite.
 */
public class AomipMotionSatelliteTripStatusRequest extends AomipPacket {

    /**
     * This request has no fields beyond what the base packet carries.
     */
    public AomipMotionSatelliteTripStatusRequest() {
        super(53, false);
    }
}
