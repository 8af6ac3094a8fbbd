package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.Flags;
import unnamed.FlagsField;
import unnamed.PropertyValueList;

/**
 * Server acknowledgement.
 * 
 * PacketType: 411
 */
public class AapPckMessageSubmittalAck extends AapPckClass {
    //---- Fields -----------------------------------------------------------**''
    
    /** - Message submittal acknowledgement flags */
    public final MessageSubmittalAckFlags Flags1 = new MessageSubmittalAckFlags();
    /** Flags field */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    /** - List with PDUs. One AapFieldRecPduAck for every PDU in the received message list */
    public final PropertyValueList PduAckList = new PropertyValueList(-2, AapFieldRecPduAck.class);
    
    //---- MessageSubmittalAckFlags -------------------------------------------**''
    
    /** Message submittal acknowledgement flags */
    public static final class MessageSubmittalAckFlags extends Flags {
		/**
		 * This bit is declared, but PduAckList has no guard, so the list is always encoded.
		 */
		public final BooleanFlag pduAckListFlag = new BooleanFlag(this, 7);
	}
    
    //---- Constructor(s) ---------------------------------------------------**''
    
    public AapPckMessageSubmittalAck(){
        // 411 matches the createNew factory.
        super(411);
    }
}
