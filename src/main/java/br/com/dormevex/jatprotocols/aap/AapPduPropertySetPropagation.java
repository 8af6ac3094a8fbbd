package br.com.dormevex.jatprotocols.aap;

/**
 * PDU Class (ID: 12), PROPERTY_SET_PROPAGATION. No field of it is read, so it carries only its
 * subtype.
 */
public class AapPduPropertySetPropagation extends AapPduClass {
    /**
     * Passes 12, the PDU class ID of PROPERTY_SET_PROPAGATION.
     */
    public AapPduPropertySetPropagation() {
        // The class ID the base class carries for this PDU.
        super(12);
    }
}
