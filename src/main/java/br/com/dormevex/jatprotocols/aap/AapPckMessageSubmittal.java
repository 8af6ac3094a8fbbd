package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.FlagGuard;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.ListValue;

/**
 * Client message to send one or more PDUs to the server. PDUs sent with this
 * packet should be acknowledged by the server.
 * 
 * PacketType: 410
 */
public class AapPckMessageSubmittal extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''
    
    /** - Message submittal flags */
    public final MessageSubmittalFlags Flags1 = new MessageSubmittalFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /** - Destination address */
    public final AapFieldAddress DestAddress = new AapFieldAddress(new FlagGuard(Flags1.destAddressFlag));
    /** - List of PDUs */
    public final ListValue PduList = new ListValue(-2);
    
    //---- MessageSubmittalFlags --------------------------------------------**''
    
    /** Message submittal flags */
    public static final class MessageSubmittalFlags extends Flags {
		/**
		 * Bit 7 alone decides whether DestAddress is encoded.
		 */
		public final BooleanFlag destAddressFlag = new BooleanFlag(this, 7);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckMessageSubmittal(){
        // 410 matches the createNew factory.
        super(410);
    }
}
