/*
 * Peer object filter made of Type, AdmUnit and Context values, all starting at zero, with no
 * optional members; the whole field can still be switched off by the guard passed to the
 * constructor.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LongValue;

public class AapFieldPeerObjectFilter extends GenericPacketFieldClass {
    public final IntValue Type;
    public final LongValue AdmUnit;
    public final IntValue Context;

    public AapFieldPeerObjectFilter(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        Type = new IntValue(0);
        AdmUnit = new LongValue(0L);
        Context = new IntValue(0);
    }

    public AapFieldPeerObjectFilter() {
        this(null);
    }
}
