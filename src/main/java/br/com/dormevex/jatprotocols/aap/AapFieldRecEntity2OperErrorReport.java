/*
 * Error report record pairing an EntityId2 long with a ReqStatus short, both starting at zero,
 * with no flags or optional members.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongValue;
import unnamed.ShortValue;

public class AapFieldRecEntity2OperErrorReport extends GenericPacketFieldClass {
    public final LongValue EntityId2;
    public final ShortValue ReqStatus;

    public AapFieldRecEntity2OperErrorReport(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        EntityId2 = new LongValue(0L);
        ReqStatus = new ShortValue(0);
    }
       
    public AapFieldRecEntity2OperErrorReport() {
        this(null);
    }
}
