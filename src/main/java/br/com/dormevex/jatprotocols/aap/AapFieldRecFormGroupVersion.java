/*
 * Lists the form versions of one form group: FormGroupId followed by a list whose entries are
 * AapFieldRecFormVersion records.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.Guard;
import unnamed.LongValue;
import unnamed.PropertyValueList;

public class AapFieldRecFormGroupVersion extends GenericPacketFieldClass {
    public final LongValue FormGroupId;
    public final PropertyValueList FormVersionRecList;

    public AapFieldRecFormGroupVersion(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        FormGroupId = new LongValue(0L);
        // Each entry has the layout of AapFieldRecFormVersion, so changing that class changes
        // every entry here.
        FormVersionRecList = new PropertyValueList(-2,
                AapFieldRecFormVersion.class);
    }
    
    public AapFieldRecFormGroupVersion() {
        this(null);
    }
}
