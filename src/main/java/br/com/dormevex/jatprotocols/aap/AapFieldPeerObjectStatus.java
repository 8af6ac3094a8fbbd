/*
 * Status field with a general status and a type status; the type status is present or absent
 * depending on a bit-match check on GeneralStatus.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitMatchGuard;
import unnamed.Guard;
import unnamed.IntValue;

public class AapFieldPeerObjectStatus extends GenericPacketFieldClass {
    public final IntValue GeneralStatus;
    public final IntValue TypeStatus;

    public AapFieldPeerObjectStatus(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        GeneralStatus = new IntValue(0);
        // BitMatchGuard reads GeneralStatus itself, so whether TypeStatus is enabled depends on
        // the value GeneralStatus holds when the guard is checked.
        TypeStatus = new IntValue(0, new BitMatchGuard(GeneralStatus, 0, 1));
    }

    public AapFieldPeerObjectStatus() {
        this(null);        
    }
}
