/*
 * One form version record: a long FormId, short FormNumber, FormReplyNumber and FormVersion
 * values, and an int FormType, all starting at zero. It serves as the entry type of the list in
 * AapFieldRecFormGroupVersion.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.ShortValue;

public class AapFieldRecFormVersion extends GenericPacketFieldClass {
    public final LongValue FormId;
    public final ShortValue FormNumber;
    public final ShortValue FormReplyNumber;
    public final ShortValue FormVersion;
    public final IntValue FormType;

    public AapFieldRecFormVersion(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        FormId = new LongValue(0L);
        FormNumber = new ShortValue(0);
        FormReplyNumber = new ShortValue(0);
        FormVersion = new ShortValue(0);
        FormType = new IntValue(0);
    }
    
    public AapFieldRecFormVersion() {
        this(null);
    }
}
