package br.com.dormevex.jatprotocols.aap;

import unnamed.StructValue;

/**
 * This message is used for providing a position and session status report to the
 * host. PacketType: 610
 */
public class AapPckLastLocationReport extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''

    /** - Position field that is required in the last location report */
    public final StructValue Position = new StructValue(new AapFieldPosition());
    
    //---- Constructor(s) ---------------------------------------------------**''

    public AapPckLastLocationReport(){
        // The Position has no guard, so it is always encoded in type 610.
        super(610);
    }
}
