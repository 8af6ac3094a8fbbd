/*
 * Pairs a Context int with a full AapFieldPeerObjectValue, so each record carries that value's own
 * flag byte and its optional members.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.IntValue;

public class AapFieldRecPeerObjectMultiSet extends GenericPacketFieldClass {
    public final IntValue Context;
    public final AapFieldPeerObjectValue Value;

    public AapFieldRecPeerObjectMultiSet(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        Context = new IntValue(0);
        // Built with no guard of its own; its optional members still follow its own Flags1.
        Value = new AapFieldPeerObjectValue();
    }         
    
    public AapFieldRecPeerObjectMultiSet() {
        this(null);
    }
}
