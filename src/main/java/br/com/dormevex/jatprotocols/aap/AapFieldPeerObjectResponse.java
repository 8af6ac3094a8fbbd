/*
 * Response record holding RequestId and RequestGmn as long values that both start at zero, with no
 * flags or optional members.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongValue;

public class AapFieldPeerObjectResponse extends GenericPacketFieldClass {
    public final LongValue RequestId;
    public final LongValue RequestGmn;

    public AapFieldPeerObjectResponse(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        RequestId = new LongValue(0L);
        RequestGmn = new LongValue(0L);
    }

    public AapFieldPeerObjectResponse() {
        this(null);        
    }
}
