/*
 * Error report record holding UcAddress as a plain long, not as an AapFieldAddress, together with
 * a short Status; both start at zero.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongValue;
import unnamed.ShortValue;

public class AapFieldRecNUcUpdPosErrorReport extends GenericPacketFieldClass {
    public final LongValue UcAddress;
    public final ShortValue Status;

    public AapFieldRecNUcUpdPosErrorReport(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        UcAddress = new LongValue(0L);
        Status = new ShortValue(0);
    }

    public AapFieldRecNUcUpdPosErrorReport() {
        this(null);
    }
}
