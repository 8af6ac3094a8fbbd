package br.com.dormevex.jatprotocols.aap;

/**
 * PDU Class (ID: 37), UPDATE_POSITION_REQUEST: the server asks for the unit's position. No field
 * of it is read, so it carries only its subtype.
 */
public class AapPduUpdatePositionRequest extends AapPduClass {
    /**
     * Passes 37, the PDU class ID of UPDATE_POSITION_REQUEST.
     */
    public AapPduUpdatePositionRequest() {
        // The class ID the base class carries for this PDU.
        super(37);
    }
}
