/*
 * Acknowledgement record pairing a Gmn long with a short Status, both zero by default, with no
 * optional members.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongValue;
import unnamed.ShortValue;

public class AapFieldRecPduAck extends GenericPacketFieldClass {
    public final LongValue Gmn;
    public final ShortValue Status;

    public AapFieldRecPduAck(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        Gmn = new LongValue(0L);
        Status = new ShortValue(0);
    }
     
    public AapFieldRecPduAck() {
        this(null);
    }
}
